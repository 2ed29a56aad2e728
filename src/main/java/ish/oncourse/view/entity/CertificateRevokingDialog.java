package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * This class is view for applying revoking for certificates.
 * It contains of two components: descriptionLabel and revokingNote.
 *
 */
public class CertificateRevokingDialog extends ViewPanel
{
    private final static long serialVersionUID = 8806471818132583741L;
	private final static Logger logger = Logger.getLogger(CertificateRevokingDialog.class);
    
    /**
     * Creates a new instance of CertificateRevokingDialog.
     */
    public CertificateRevokingDialog()
    {
    	this(null);
    }
    
    
    /**
     * Creates a new instance of CertificateRevokingDialog.
     */
    public CertificateRevokingDialog(ViewController viewcontroller)
    {
    	super(viewcontroller);
		initComponents();
    }
	
	
	/**
	 * Creates the description label and the revoking note field.
	 */
	private void initComponents()
	{
		// One "[]" is appended for each row as it is added, so the row constraints applied at the
		// end always match the number of rows (here "[][]").
		StringBuilder constraints = new StringBuilder();
		MigLayout mainLayout = new MigLayout(
				"aligny top, gap rel",
				"grow",
				"");
		setLayout(mainLayout);
		
		//row 1
		constraints.append("[]");
		LabelComponent descriptionLabel = new LabelComponent();
		descriptionLabel.setPropertyKey("descriptionLabel");
		descriptionLabel.setFont(StyleManager.EntryFieldFont);
		// "w pref!" fixes the width at the preferred size; "newline" puts each component on its
		// own row.
		add(descriptionLabel, "newline, grow, w pref!, gaptop unrel");
		
		//row 2
		constraints.append("[]");
		TextAreaWithLabel dateUntil = new TextAreaWithLabel();
		dateUntil.setLabelText("");
		// The revokingNote value is edited here; the empty label text shows only the text area.
		dateUntil.setPropertyKey("revokingNote");
		// At least 100 pixels high, and it may grow taller.
		add(dateUntil, "newline, grow, h 100::");

		// This must run after both rows are added, once the constraint string holds an entry for
		// every row.
		mainLayout.setRowConstraints(constraints.toString());
	}
}
