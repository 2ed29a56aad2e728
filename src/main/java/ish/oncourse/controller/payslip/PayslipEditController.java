/*
 * Builds and manages the edit screen for a payslip, with nested controllers and line views for its
 * pay lines. For a contact who is a tutor, initChildren groups lines under course class
 * controllers, with class cost controllers under those and one controller per line. Lines without
 * a class cost go into a single custom grouping. A totals controller follows, and every child is
 * then refreshed. setRecord tears down these children, clears the custom grouping reference and
 * rebuilds them for the new record. The add button creates a blank pay line inside that custom
 * grouping.
 */
package ish.oncourse.controller.payslip;

import ish.common.types.KeyCode;
import ish.common.types.PayslipStatus;
import ish.event.AccessRightsChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipEditView;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.ProgressComponent;
import ish.view.components.ViewLine;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class PayslipEditController extends EditController<Payslip> {

	/**
	 * Action command matched in actionPerformed; also the property named in the access-rights
	 * events for the add button.
	 */
	public static final String ADD_PAY_LINE_BUTTON = "add_payline";
	// category controllers
	private PayslipCustomPaylinesController customPaylinesGroupingController;
	/**
	 * Holds the totals child so setRecord can detach its line view before rebuilding.
	 */
	private PayslipPaylinesTotalController paylinesTotalController;
	/**
	 * Created empty in init and handed out unchanged by getAllViewLines.
	 */
	private List<ViewLine> allViewLines;
	private static Logger logger = Logger.getLogger(PayslipEditController.class);

	public PayslipEditController(ViewController parent, CayenneContext context, Payslip record, Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		// The key code and view panel are set before super.init so the base initialisation sees
		// them.
		keyCode = KeyCode.PAYSLIP;
		allViewLines = new ArrayList<ViewLine>();
		setViewPanel(new PayslipEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// Children need the edit view from setViewPanel, because each line view is added to it.
		initChildren();
		if (!isNewRecord())
			fireEvent(new AccessRightsChangeEvent(this, "contact", 1));
		// When the payslip is finalised, events go out for the save control and the add button
		// with different flag values.
		if (PayslipStatus.FINALISED.equals(getRecord().getStatus())){
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY",1));
			fireEvent(new AccessRightsChangeEvent(this, ADD_PAY_LINE_BUTTON,0));
		}
	}

	private void initChildren() {
		Contact sourceContact = getRecord().getContact_2();
		
		// Without a contact there is nothing to group, so no totals controller is created either.
		if (sourceContact == null)
			return;

		// Orders classes by course code, then class code, both ignoring case. Two classes whose
		// codes match this way compare equal, so the TreeMap puts their lines in one list under
		// the first key.
		Map<CourseClass, List<PayLine>> mappedPaylines = new TreeMap<CourseClass, List<PayLine>>(new Comparator<CourseClass>() {
			public int compare(CourseClass c1, CourseClass c2) {
				Course course1 = c1.getCourse();
				Course course2 = c2.getCourse();
				if (course1 != course2)
					return course1.getCode().compareToIgnoreCase(course2.getCode());
				else
					return c1.getCode().compareToIgnoreCase(c2.getCode());
			}
		});

		List<PayLine> customLines = new ArrayList<PayLine>();

		// sort payline list for displaying
		List<PayLine> paylines = new ArrayList<PayLine>(((Payslip) getRecord())
				.getPaylines());
		// Sorts by date, then description ignoring case, so lines within each class list keep that
		// order.
		Ordering.orderList(paylines, Arrays.asList(
				new Ordering("dateFor", SortOrder.ASCENDING),
				new Ordering("description", SortOrder.ASCENDING_INSENSITIVE)));

		if (sourceContact.getTutor() != null) {
			// payslip for tutor

			// create mappings from courseclass to paylines only for paylines with classcost
			for (PayLine line : paylines) {

				// Lines with no class cost belong to the custom grouping.
				if (line.getClassCost() == null){
					customLines.add(line);
					continue;
				}

				// A line whose class cost has no course class is skipped and is not shown in any
				// group.
				if (line.getClassCost().getCourseClass() == null)
					continue;

				CourseClass courseClass = line.getClassCost().getCourseClass();
				List<PayLine> lines = mappedPaylines.get(courseClass);

				if (lines == null) {
					lines = new ArrayList<PayLine>();
					mappedPaylines.put(courseClass, lines);
				}

				lines.add(line);
			}

			// create courseClass controllers and bind paylines to them.

			boolean requiresSubheadings = true;
			for (CourseClass classItem : mappedPaylines.keySet()) {
				PayslipCourseClassController classItemController = new PayslipCourseClassController(
						this, getContext(), classItem);
				((PayslipEditView) this.getEditView()).addTo(classItemController.getLineView());

				PayslipClassCostController classCostController = null;

				for (PayLine payline : mappedPaylines.get(classItem)) {
					// A class cost controller is reused only while consecutive lines share its
					// class cost. Take the sorted order A, B, A: it yields three controllers, and
					// the second A gets a fresh one.
					if (classCostController == null
							|| !classCostController.getRecord().equals(
									payline.getClassCost())) {
						classCostController = new PayslipClassCostController(
								classItemController, getContext(), payline
										.getClassCost());
						classItemController.addChild(classCostController);
						classItemController.getLineView().addChildLine(
								classCostController.getLineView());
					}

					PayslipPayLineController paylineController = new PayslipPayLineController(
							classCostController, getContext(), payline, requiresSubheadings);

					classCostController.addChild(paylineController);
					classCostController.getLineView().addChildLine(paylineController.getLineView());
					// Only the first pay line across all classes is built with subheadings.
					requiresSubheadings = false;

				}
			}

		}
		else{
			// A non-tutor contact puts every line in the custom grouping, taken in the record's
			// own order, not the sorted copy.
			customLines = ((Payslip)getRecord()).getPaylines();
		}


		// custom paylines was created
		if (customLines.size() > 0) {
			addCustomPaylinesGroupingIfNeeded();

			// Here too, only the first custom line is built with subheadings.
			boolean requiresSubheadings = true;

			for (PayLine payline : customLines) {
				PayslipPayLineController paylineController = new PayslipPayLineController(customPaylinesGroupingController, getContext(), payline, requiresSubheadings);
				customPaylinesGroupingController.addChild(paylineController);
				requiresSubheadings = false;
				customPaylinesGroupingController.getLineView().addChildLine( paylineController.getLineView());
			}
		}

		// create payment total controlles
		paylinesTotalController = new PayslipPaylinesTotalController(this,
				getContext(), (Payslip) this.getRecord());
		this.addChild(paylinesTotalController);
		((PayslipEditView) this.getEditView()).addTo(paylinesTotalController.getLineView());

		// update properties for all paylines and it controllers.

		for (ViewController childController : getChildControllers()) {
			// Refreshes every child, so groups and totals show their current values once the tree
			// is built.
			childController.refreshCustomComponents();
		}
	}

	/**
	 * Creates the custom paylines grouping controller if it doesn't exist yet.
	 *
	 */
	private void addCustomPaylinesGroupingIfNeeded() {
		// The guard keeps init and repeated add-button clicks from creating a second grouping;
		// setRecord nulls the field so a new one is built.
		if (customPaylinesGroupingController == null) {
			customPaylinesGroupingController = new PayslipCustomPaylinesController(
					this, getContext(), getRecord());
			this.addChild(customPaylinesGroupingController);
			((PayslipEditView) this.getEditView())
					.addTo(customPaylinesGroupingController.getLineView());
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		if (getRecord().getContact_2() == null)
			vr.addFailure(ValidationWarning.validationFailure(this, "contact",
					"Enter contact name."));

		// Fires a validation event carrying the result, including the missing-contact failure
		// added above.
		fireEvent(new ValidationChangeEvent(this, vr), true);

		return vr;
	}

	@Override
	public String getEntityName() {
		return "Tutor pay";
	}

	@Override
	public String getRecordDescription() {
		return "Tutor pay for " + getRecord().getContact_2().getName(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(ADD_PAY_LINE_BUTTON.equals(e.getActionCommand())){
			// The new line starts dated today at midnight, with zero value and quantity.
			PayLine payline = ((org.apache.cayenne.CayenneContext)getContext()).newObject(PayLine.class);
			payline.setPayslip(getRecord());
			payline.setDateFor(DateUtils.truncate(new Date(), Calendar.DATE));
			payline.setValue(Money.ZERO);
			payline.setQuantity(BigDecimal.ZERO);
			// The grouping must exist before the new controller is attached to it.
			addCustomPaylinesGroupingIfNeeded();
			final PayslipPayLineController paylineController = new PayslipPayLineController(customPaylinesGroupingController,getContext(),payline);
			customPaylinesGroupingController.addChild(paylineController);
			
			// Adding the line's view and revalidating are queued on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					((PayslipEditView) getEditView()).addTo(paylineController.getEditView());
					getEditView().revalidate();
				}
			});
	
		}
		else
			super.actionPerformed(e);
	}

	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {
		return super.commitChanges(disposeFrameAfterCommit, progress);
	}

	/**
	 * Children are detached before super.setRecord, and the grouping reference is cleared so
	 * initChildren can build fresh controllers for the new record.
	 */
	@Override
	public void setRecord(PersistentObjectI record) {

		// remove all subcontrollers from view
		Iterator<ViewController> it = getChildControllers().iterator();
		// we don't need the control anymore, we'll have to reinitialise it
		this.customPaylinesGroupingController = null;
		while (it.hasNext()) {
			ViewController controller = it.next();
			this.removeChild(controller);
			// Only these four controller types have a line view removed from the edit view; any
			// other child is only unlinked.
			if (controller instanceof PayslipClassCostController) {
				((PayslipEditView) this.getEditView())
						.removeFrom(((PayslipClassCostController) controller)
								.getLineView());
			} else if (controller instanceof PayslipCourseClassController) {
				((PayslipEditView) this.getEditView())
						.removeFrom(((PayslipCourseClassController) controller)
								.getLineView());
			} else if (controller instanceof PayslipCustomPaylinesController) {
				((PayslipEditView) this.getEditView())
						.removeFrom(((PayslipCustomPaylinesController) controller)
								.getLineView());
			} else if (controller instanceof PayslipPaylinesTotalController) {
				((PayslipEditView) this.getEditView())
						.removeFrom(((PayslipPaylinesTotalController) controller)
								.getLineView());
			}

		}

		super.setRecord(record);

		// The totals controller is detached once more by its field before initChildren builds a
		// new one.
		this.removeChild(this.paylinesTotalController);

		((PayslipEditView) this.getEditView()).removeFrom(this.paylinesTotalController
				.getLineView());

		// Finalised state is checked again for the new record after rebuilding.
		initChildren();
			
		if (PayslipStatus.FINALISED.equals(getRecord().getStatus())){
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY",1));
			fireEvent(new AccessRightsChangeEvent(this, ADD_PAY_LINE_BUTTON,1));
		}

	}

	/**
	 * Returns the list created in init.
	 */
	public List<ViewLine> getAllViewLines() {
		return allViewLines;
	}	
}
