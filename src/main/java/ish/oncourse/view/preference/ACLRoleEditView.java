/*
 * Builds the edit form for an ACLRole. A name field bound to "name" sits above a vertically
 * scrolling panel that callers fill one row at a time. The constructor lays out these fixed parts.
 * After that, addHeaderLine and addKeyLine both append to the same scroll panel, so headers and
 * key rows appear in the order those methods are called.
 */
package ish.oncourse.view.preference;

import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ACLRoleEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Panel inside the scroll pane; its "wrap 1" MigLayout puts each header or key line on its own
	 * row, stacked top to bottom.
	 */
	private JPanel scrollPaneContents;
	

	public ACLRoleEditView(final EditController<ACLRole> c) {
		super(c);

		TextFieldWithLabel nameTextField1 = new TextFieldWithLabel(); 
		nameTextField1.setLabelText("Name");
		nameTextField1.setPropertyKey("name");
		
		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(ACLAccessKey.class);	
		PersistentObjectTableColumn nameColumn = new PersistentObjectTableColumn("keycode","Keycode");
		PersistentObjectTableColumn cityColumn = new PersistentObjectTableColumn("mask", "Mask");
		PersistentObjectTableColumn postcodeColumn = new PersistentObjectTableColumn("includesChildren", "Include children");
		
		cm.addColumn(nameColumn);		
		cm.addColumn(cityColumn);
		cm.addColumn(postcodeColumn);
		
		
		scrollPaneContents = new JPanel();
		scrollPaneContents.setLayout(new MigLayout("wrap 1"));
		JScrollPane jsp = new JScrollPane(scrollPaneContents);
		// With horizontal scrolling disabled, rows are squeezed to the visible width and only
		// vertical scrolling happens as key lines accumulate.
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(null);
		
		
		// Single column, at least 700 px wide, that grows and fills. The name row takes its
		// preferred height, then a 17 px gap, then the scroll pane row, which is at least 400 px
		// tall and takes the remaining height.
		this.setLayout(new MigLayout("wrap 1","[grow, fill, 700::]","[]17[grow, fill, 400::]"));
		
		this.add(nameTextField1);
		this.add(jsp);

	}
	
	/**
	 * Appends one key row after everything added so far; relies on scrollPaneContents having been
	 * created in the constructor.
	 */
	public void addKeyLine(ACLRoleKeyLineView roleKeyLine ) {
		scrollPaneContents.add(roleKeyLine);
	}

	
	/**
	 * The header text is placed before a down-arrow icon (LEADING text position), uses the subhead
	 * font and 5/10/3/0 padding, and sits in the WEST slot of a BorderLayout panel so it stays
	 * left-aligned across the full row width.
	 */
	public void addHeaderLine(String headerLabel) {
		JPanel headerLine = new JPanel();
		headerLine.setLayout(new BorderLayout());
		Label nameLabel = new Label();
		nameLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		nameLabel.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		nameLabel.setBorder(new EmptyBorder(5, 10, 3, 0));
		nameLabel.setText(headerLabel);
		nameLabel.setFont(StyleManager.SubHeadFont);
		headerLine.add(nameLabel, BorderLayout.WEST);
		
		scrollPaneContents.add(headerLine);
	}
	
}
