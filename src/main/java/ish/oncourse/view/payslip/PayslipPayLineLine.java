/*
 * Displays one pay line as seven cells: an include toggle, the date, budgeted and actual quantity,
 * budgeted and actual rate, and the total. Only the actual quantity and rate are editable text
 * fields. When the controller's showSubheadings is true, a row of seven grey captions goes above
 * the cells. Because the layout wraps after seven components, each caption sits over its matching
 * cell.
 */
package ish.oncourse.view.payslip;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.controller.payslip.PayslipPayLineController;
import ish.view.StyleManager;
import ish.view.components.DynamicCheckbox;
import ish.view.components.DynamicLabel;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The class for payslip pay line <code>ViewLine</code>. This class contains
 * initialisation of all components of this <code>ViewLine</code>,
 * such as labels, text fields, checkboxes, etc.
 * 
 * @see ViewLine
 */
public class PayslipPayLineLine extends ViewLine {

	private static final long serialVersionUID = 1L;

	/**
	 * Grey caption label in the sublist font, with a 4-pixel icon-text gap and no border.
	 */
	private static class CollapsableLabelComponent extends DynamicLabel {

		private static final long serialVersionUID = -7958376011186429132L;

		/**
		 * @see DynamicLabel#DynamicLabel()
		 */
		public CollapsableLabelComponent() {
			super();

			setIconTextGap(4);
			setBorder(null);
			setForeground(Color.GRAY);
			setFont(StyleManager.SublistCellFont);
		}

		/**
		 * Method to process access rights change event. This implementation provides collapsing
		 * functionality to the labels.
		 * 
		 * @param e		The event to process.
		 */
		@Override
		public void dispatchEvent(AccessRightsChangeEvent e) {
			// The width is captured before delegating to DynamicLabel. If the label is hidden
			// afterwards, it keeps this width while its height drops to zero, so it stops taking
			// vertical space.
			int width = getWidth();

			super.dispatchEvent(e);

			if (!isVisible()) {
				setSize(new Dimension(width, 0));
			}
		}
	}

	public PayslipPayLineLine(PayslipPayLineController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		initComponents();
	}

	/**
	 * Method to setup this line components.
	 */
	private void initComponents() {
		// The cast relies on the controller being the PayslipPayLineController the constructor
		// accepts. The flag decides both the row constraints and whether captions are built.
		boolean showSubheadings = ((PayslipPayLineController) getViewController()).showSubheadings();

		// Columns are the checkbox at minimum width, fixed cells of 150 then four of 100 pixels
		// with 5-pixel gaps, and a 100-pixel total column pushed to the right edge. With captions,
		// there is a 3-pixel top gap, a caption row that never grows, no gap, the field row, then
		// 5 pixels. Without captions, only the field row sits between 3 and 5 pixels.
		MigLayout paylineMigLayout = new MigLayout("wrap 7", "[min!]5[150!]5[100!]5[100!]5[100!]5[100!]push[100!]", showSubheadings ? "3[grow 0]0[]5"
				: "3[]5");
		setLayout(paylineMigLayout);

		if (showSubheadings) {
			CollapsableLabelComponent enabledSubheadingLabel = new CollapsableLabelComponent();
			enabledSubheadingLabel.setPropertyKey("subheadingEnabledDescription");

			CollapsableLabelComponent dateSubheadingLabel = new CollapsableLabelComponent();
			dateSubheadingLabel.setPropertyKey("subheadingDateForDescription");

			CollapsableLabelComponent budgetQuantitySubheadingLabel = new CollapsableLabelComponent();
			budgetQuantitySubheadingLabel.setPropertyKey("subheadingBudgetedUnitsDescription");

			CollapsableLabelComponent actualQuantitySubheadingLabel = new CollapsableLabelComponent();
			actualQuantitySubheadingLabel.setPropertyKey("subheadingActualUnitsDescription");

			CollapsableLabelComponent budgetRateSubheadingLabel = new CollapsableLabelComponent();
			budgetRateSubheadingLabel.setPropertyKey("subheadingBudgetedRateDescription");
			budgetRateSubheadingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			budgetRateSubheadingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

			CollapsableLabelComponent actualRateSubheadingLabel = new CollapsableLabelComponent();
			actualRateSubheadingLabel.setPropertyKey("subheadingActualRateDescription");
			actualRateSubheadingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			actualRateSubheadingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

			CollapsableLabelComponent amountSubheadingLabel = new CollapsableLabelComponent();
			amountSubheadingLabel.setPropertyKey("subheadingTotalDescription");
			amountSubheadingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			amountSubheadingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

			// Captions are added in the same order as the fields below, so caption n lands
			// directly above field n. h min! holds the caption row at its minimum height.
			add(enabledSubheadingLabel, "alignx left, h min!");
			add(dateSubheadingLabel, "alignx left, h min!");
			add(budgetQuantitySubheadingLabel, "alignx left, h min!");
			add(actualQuantitySubheadingLabel, "alignx left, h min!");
			add(budgetRateSubheadingLabel, "alignx right, h min!");
			add(actualRateSubheadingLabel, "alignx right, h min!");
			add(amountSubheadingLabel, "alignx right, h min!");
		}

		// enabled
		DynamicCheckbox enabledCheckbox = new DynamicCheckbox();

		enabledCheckbox.setPropertyKey("isEnabled");
		enabledCheckbox.setToolTipText("Include/defer toggle");

		// date
		LabelComponent dateLabel = new LabelComponent();

		dateLabel.setPropertyKey("dateFor");
		dateLabel.setFont(StyleManager.EntryFieldFont);
		dateLabel.setVerticalAlignment(SwingConstants.CENTER);

		// budgeted quantity
		LabelComponent budgetedQuantity = new LabelComponent();
		budgetedQuantity.setPropertyKey("budgetedQuantity");
		budgetedQuantity.setFont(StyleManager.EntryFieldFont);
		budgetedQuantity.setVerticalAlignment(SwingConstants.CENTER);

		// quantity
		TextFieldWithLabel quantity = new TextFieldWithLabel();
		// The label text is left empty; when captions are shown, the subheading row supplies the
		// text.
		quantity.setLabelText("");

		quantity.setPropertyKey("quantity");

		// budgeted rate
		LabelComponent budgetedRateLabel = new LabelComponent();

		budgetedRateLabel.setPropertyKey("budgetedValue");
		budgetedRateLabel.setFont(StyleManager.EntryFieldFont);
		budgetedRateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		budgetedRateLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		budgetedRateLabel.setVerticalAlignment(SwingConstants.CENTER);

		// rate
		TextFieldWithLabel rateLabel = new TextFieldWithLabel();
		rateLabel.setPropertyKey("value");
		rateLabel.setLabelText("");

		// total
		LabelComponent totalLabel = new LabelComponent();
		totalLabel.setPropertyKey("total");
		totalLabel.setFont(StyleManager.EntryFieldFont);
		totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		totalLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		totalLabel.setVerticalAlignment(SwingConstants.CENTER);

		// These seven adds fill exactly one row. After seven captions, wrap 7 starts them on a new
		// row; without captions they form the first row.
		add(enabledCheckbox, "w min!");
		add(dateLabel, "id lb1");
		add(budgetedQuantity, "");
		// The editable quantity and rate fields get a 65-pixel minimum width inside their fixed
		// 100-pixel columns.
		add(quantity, "w 65::");
		add(budgetedRateLabel, "alignx right");
		add(rateLabel, "w 65::, alignx right");
		add(totalLabel, "alignx right");
	}

}
