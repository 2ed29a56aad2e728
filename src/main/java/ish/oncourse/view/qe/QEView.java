/*
 * Builds a two-column editing screen. The left column has an Add button strip at the top and a
 * scrollable, gradient-painted list of line components in the middle. Below the list sit the
 * totals and the Cancel, Save and Finish buttons. The right side is a scroll pane that shows the
 * current edit view. The QEController given to the constructor adds and removes lines through
 * addToLeftPanel and removeFromLeftPanel and swaps the right side through setEditView. Only the
 * Add button is wired to listeners here; the other buttons and labels just carry property keys.
 */
package ish.oncourse.view.qe;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.oncourse.IconStore;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.controller.qe.QEController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * The QuickEnrol view.
 */
public class QEView extends ViewPanel {
  private static final Logger logger = Logger.getLogger(QEView.class);
  
  private static final long serialVersionUID = 1L;

  private JPanel mainSplit = new JPanel();

  private JPanel leftWrapper = new JPanel();
  
  /**
   * topColor is also the background of the Add strip, and bottomColor that of the totals and
   * button panels, so each strip matches the gradient end it touches.
   */
  private Color topColor = new Color(233, 237, 243);
  private Color bottomColor = new Color(215, 222, 230);
  /**
   * Paints a vertical gradient over the panel's whole current size instead of a flat background,
   * so lines placed on it show the gradient if they are not opaque.
   */
  private JPanel left = new JPanel() {
    private static final long serialVersionUID = 1L;

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Dimension d = getSize();
        // The end point is the current height, recomputed on every paint, so the gradient
        // stretches as lines are added. Within these bounds only one cycle is drawn, so the cyclic
        // flag changes nothing visible.
        g2d.setPaint(new GradientPaint(0, 0, topColor, 0, d.height, bottomColor, true));
        g2d.fillRect(0, 0, d.width, d.height);
    }
  };

  private JPanel right = new JPanel();
  private JScrollPane rightScrollPane = new JScrollPane(right);
  private JScrollPane leftScrollPane = new JScrollPane(left);

  public QEView(QEController controller) {
    super(controller);
    // The insets read top, left, bottom, right, giving only a 5 px left margin. The single cell is
    // at least 900 by 600.
    setLayout(new MigLayout("insets 0 5 0 0, fill", "0[900::]0", "0[600::]0"));
    add(mainSplit, "grow");
    
    // The panel holds one line per row with a fixed 20 px vertical gap. The column is fixed at 328
    // px with 4 px padding on each side, so 336 px fits inside the 350 px left column.
    left.setLayout(new MigLayout("wrap 1, gapy 20!", "4[fill, grow, 328!]4", "25[]5"));
    
    // Every column edge and row gap is 0 so the docked strips and the scroll pane meet without
    // seams.
    leftWrapper.setLayout(new MigLayout("wrap 1", "0[fill, grow, 250::]0", "0[fill, grow]0[]0[]0"));
    
    leftScrollPane.setBorder(null);
    // Scrolling repaints from an off-screen backing store instead of blitting or repainting
    // directly.
    leftScrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    leftScrollPane.setOpaque(true);
    // The line column has a fixed width, so the list only ever scrolls vertically.
    leftScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    
    rightScrollPane.setBorder(null);
    
    // The left column is fixed at 350 px, and the right column grows from a minimum of 600. The
    // single row grows from a minimum of 450.
    mainSplit.setLayout(new MigLayout("wrap 2", "0[fill, 350!]0[grow, fill,600::]0", "0[grow, fill, 450::]0"));
    mainSplit.add(leftWrapper);
    mainSplit.add(rightScrollPane);

    mainSplit.setOpaque(false);
    
    // Adding button
    Button addButton = new Button();
    addButton.setPropertyKey("add_button");
    addButton.setLabelText("Add...");
	addButton.setIcon(IconStore.ADD_ICON_BIG);
    addButton.setBorderPainted(false);
    addButton.setContentAreaFilled(false);

    JPanel topPanel = new JPanel();
    topPanel.setBackground(topColor);
    topPanel.setLayout(new MigLayout("align left", "[]", "5[]0"));
    topPanel.add(addButton);

    leftWrapper.add(topPanel, "dock north");
    
    // Buttons at the bottom
    Button saveButton = new Button();
    saveButton.setPropertyKey("CONTROL_PANEL_SAVE_PROPERTY");
    saveButton.setLabelText("Save");

    Button cancelButton = new Button();
    cancelButton.setPropertyKey("CONTROL_PANEL_CANCEL_PROPERTY");
    cancelButton.setLabelText("Cancel");
    
    Button saveConfirmations = new Button();
    saveConfirmations.setPropertyKey("ok_button");
    saveConfirmations.setLabelText("Finish");

    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setBackground(bottomColor);
    // With hidemode 3, a hidden button takes no space, so hiding any of the three closes its gap.
    buttonsPanel.setLayout(new MigLayout("align right, hidemode 3"));
    // The cancel and ok tags let MigLayout place these two buttons in the platform's button order.
    // Finish carries no tag.
    buttonsPanel.add(cancelButton, "tag cancel");
    buttonsPanel.add(saveButton, "tag ok");
    buttonsPanel.add(saveConfirmations);
    
    leftWrapper.add(buttonsPanel, "dock south");

    JPanel totalsPanel = new JPanel();
    totalsPanel.setBackground(bottomColor);
    // A pushing first column right-aligns a label column beside a fixed 80 px value column. The
    // rows are pushed to the bottom of the panel.
    totalsPanel.setLayout(new MigLayout("wrap 2, alignx right", "push[fill][80!]4!", "5:push[][]5"));

    LabelComponent previousOwing = new LabelComponent();
    previousOwing.setPropertyKey("previous_owing");
    previousOwing.setHorizontalAlignment(SwingConstants.RIGHT);
    previousOwing.setFont(StyleManager.EntryFieldFont);

    LabelComponent invoiceTotal = new LabelComponent();
    invoiceTotal.setPropertyKey("qe_total");
    invoiceTotal.setFont(StyleManager.EntryFieldFont);
    invoiceTotal.setHorizontalAlignment(SwingConstants.RIGHT);

    Label labelPreviousOwing = new Label();
    labelPreviousOwing.setText("Previous owing");
    labelPreviousOwing.setFont(StyleManager.EntryFieldFont);
    
    Label labelInvoiceTotal = new Label();
    labelInvoiceTotal.setText("Balance outstanding");
    labelInvoiceTotal.setFont(StyleManager.EntryFieldFont);

    totalsPanel.add(labelPreviousOwing, "alignx right");
    totalsPanel.add(previousOwing, "alignx right");
    totalsPanel.add(labelInvoiceTotal, "alignx right");
    totalsPanel.add(invoiceTotal, "alignx right");
    
    addButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			// A new popup is built on every click, so enabled states and related contacts reflect
			// the controller's state at that moment.
			JPopupMenu popup = new JPopupMenu();

			// Adding menu items
			JMenuItem contactItem = new JMenuItem("Contact");
			contactItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					((QEController) getViewController()).addContact(); 
				}
			});

			JMenuItem enrolmentItem = new JMenuItem("Enrolment");
			enrolmentItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { ((QEController) getViewController()).addEnrolment();  }
			});

			JMenuItem otherChargeItem = new JMenuItem("Other charge");
			otherChargeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { ((QEController) getViewController()).addOtherCharge();  }
			});

			JMenuItem membershipItem = new JMenuItem("Membership");
			membershipItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { ((QEController) getViewController()).addMembership();  }
			});

			JMenuItem productItem = new JMenuItem("Product");
			productItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
				}
			});
			productItem.setEnabled(false);

			JMenuItem voucherItem = new JMenuItem("Gift certificate");
			voucherItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { ((QEController) getViewController()).addVoucher();  }
			});
			voucherItem.setEnabled(true);

			JMenuItem privateBookingItem = new JMenuItem("Private booking");
			privateBookingItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { ((QEController) getViewController()).addPrivateBooking(); }
			});
			
			popup.add(contactItem);
			popup.add(enrolmentItem);
			popup.add(otherChargeItem);
			popup.add(membershipItem);
			popup.add(productItem);
			popup.add(voucherItem);
			popup.add(privateBookingItem);

			// add related contacts
			if(((QEController) getViewController()).getRecord().getContact_2() != null) {
				final Contact payer = ((QEController) getViewController()).getRecord().getContact_2();
				
				ArrayList<ContactRelation> list = new ArrayList<ContactRelation>();
				
				// This collects one entry per relation whose other side is not yet among the
				// entered contacts. A contact linked to payer by two relations gets two entries.
				for(ContactRelation cr : payer.getFromContacts())
					if(!((QEController) getViewController()).getEnteredContacts().contains(cr.getFromContact())) {
						list.add(cr);
					}
				
				for(ContactRelation cr : payer.getToContacts())
					if(!((QEController) getViewController()).getEnteredContacts().contains(cr.getToContact())) {
						list.add(cr);
					}
				
				if(list.size() > 0) {
			        // adding separator
			        popup.add(new JSeparator());
			        
					for(final ContactRelation cr : list) {
				        // If payer is the relation's from side, the target is the to contact and
				        // the label uses the relation type's to-side name. Otherwise both are
				        // taken from the from side. For example, a relation payer→child shows the
				        // child with the to-side name.
				        final Contact target = cr.getFromContact().equals(payer) ? cr.getToContact() : cr.getFromContact();
				        String relation = cr.getFromContact().equals(payer) ? cr.getRelationType().getToContactName() : cr.getRelationType().getFromContactName();

						JMenuItem relatedContactItem = new JMenuItem(target.getName(false) + " (" + relation + ")");
						relatedContactItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) 
							{ 
								// foxtrot's AsyncWorker runs addContact(target) on a worker thread
								// instead of the event thread. Nothing is done with its result.
								AsyncWorker.post(new AsyncTask() {   
								    public Object run()   
								    {
								    	((QEController) getViewController()).addContact(target);
								        return null;   
								    }   
								    
									public void failure(Throwable throwable) {}
									public void success(Object result)   {}
							    });   
							}
						});

						popup.add(relatedContactItem);
					}
				}
			}
			
			// charges need a contact to be entered first
			if( !((QEController) getViewController()).hasContacts() ) {
				enrolmentItem.setEnabled(false);
				otherChargeItem.setEnabled(false);
			}
			
			// The popup opens 20 px below the top-left corner of the clicked button.
			popup.show((JComponent) ae.getSource(), 0, 20);
		}
	});
    
    // The scroll pane is added after the north and south docks, so it fills the remaining centre.
    // The totals are docked south after the buttons, so MigLayout stacks them just above the
    // buttons.
    leftWrapper.add(leftScrollPane);
    leftWrapper.add(totalsPanel, "dock south");
  }  

  public QEController getController() {
	  // Narrows the base view controller to QEController; the cast holds because the constructor
	  // only accepts a QEController.
	  return ((QEController) getViewController());
  }

  /**
   * Shows the given edit view on the right, or a prompt to add a contact
   * when no view is given.
   * 
   * @param view the edit view to show, may be null
   */
  public void setEditView(ViewPanel view) {
	  if(view != null) {
		  rightScrollPane.setViewportView(view);
		  // The controller is asked to refresh its custom components only after the new view is
		  // installed in the viewport.
		  getController().refreshCustomComponents();
	  } else {
		  // A new placeholder panel is built on every null call. It uses the same controller as
		  // this view.
		  Label l = new Label("Please add contact on the left");
		  ViewPanel p = new ViewPanel(getController());
		  p.setLayout(new BorderLayout());
		  p.add(l, BorderLayout.CENTER);
		  rightScrollPane.setViewportView(p);
	  }

	  // Revalidation makes MigLayout lay out the replaced viewport content before the repaint.
	  revalidate();
	  repaint();
  }
  
  public void addToLeftPanel(QEViewLine line) {
	  // Because the left panel wraps after every component, each line gets its own row in the
	  // order lines are added.
	  left.add(line);
	  revalidate();
	  repaint();
  }

  public void removeFromLeftPanel(QEViewLine line) {
	  // Removing a line closes its row, and the lines below it move up on the revalidate.
	  left.remove(line);
	  revalidate();
	  repaint();
  }
}
