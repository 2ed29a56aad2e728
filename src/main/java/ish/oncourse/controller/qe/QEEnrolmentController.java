/*
 * Manages one enrolment row on a quick-enrolment screen. The user picks a course, then one of its
 * classes, and the controller keeps that enrolment's discounts, price label and validation
 * messages in step. A course or class choice arrives through setValueForKey(COURSE) or as a
 * selection event from the class list in propertyChange; both paths end in selectClass.
 * selectClass sets the class on the enrolment, fires value-change events so the bound components
 * redraw, picks the largest discount through updateDiscountCombo and asks the grandparent
 * controller to propagate invoice line totals. Display-only values such as the name and code line,
 * the applied fee, the class list and the selection text are built on demand in getValueForKey.
 * The grandparent also supplies promo codes, private booking controllers and the sibling enrolment
 * controllers.
 */
package ish.oncourse.controller.qe;

import ish.common.types.EnrolmentStatus;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.clairvoyance.ClairvoyanceQEClassListModel;
import ish.oncourse.view.clairvoyance.ClairvoyanceQEClassListRenderer;
import ish.oncourse.view.qe.QEEnrolment;
import ish.oncourse.view.qe.QEEnrolmentLine;
import ish.util.DateFormatter;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Holds one Enrolment record with two views: a QEEnrolment edit panel and a QEEnrolmentLine list
 * row, both created in init.
 */
public class QEEnrolmentController extends TwoViewController<Enrolment> {

	private static final Logger logger = Logger.getLogger(QEEnrolmentController.class);
	
	/**
	 * Property keys shared with the views. COURSE, SHOW_FINISHED_CLASSES and DISCOUNT_COMBO are
	 * stored through the inherited setValueForKey, while name_code, FEE_APPLIED, COURSE_CLASSES
	 * and CLASS_SELECTED_NAME are computed in getValueForKey. CLASS_SELECTED_ACTION is the event
	 * name the class list sends when a class is picked.
	 */
	public static final String DISCOUNT_COMBO = "discount_combo_prop";
	public static final String COURSE = "seleced_course";
	public static final String SHOW_FINISHED_CLASSES = "finished_classes";
	public static final String NAME_CODE_PROPERTY = "name_code";
	public static final String FEE_APPLIED = "fee_aplied";
	public static final String COURSE_CLASSES = "course_classes";
	public static final String CLASS_SELECTED_ACTION = "class_selected_action";
	public static final String CLASS_SELECTED_NAME = "class_selected_name";

	/**
	 * The default constructor
	 */
	public QEEnrolmentController(ViewController parentController, CayenneContext context, Enrolment record)
			throws IllegalStateException, NullPointerException {

		// super.init() calls the TwoViewController implementation directly, so this line does not
		// dispatch to the init override below.
		super(parentController, context, record, false);
		super.init();

		// Both discount controls start at access level 1; updateDiscountCombo raises the combo to
		// 4, and raises the amount field to 4 only when the current user has ENROLMENT_DISCOUNT at
		// level 1.
		fireEvent(new AccessRightsChangeEvent(this,DISCOUNT_COMBO, 1));
		fireEvent(new AccessRightsChangeEvent(this,"discount_prop", 1));
	}

	// ========================================================================
	// Public functions

	protected void init() {

		// getClassFilter unboxes this flag, so it must hold a non-null Boolean before any class
		// list is built.
		this.setValueForKey(SHOW_FINISHED_CLASSES, Boolean.FALSE);

		// set the edit view
		this.setViewPanel(new QEEnrolment(this), "CONTROL_PANEL_NONE");

		// build the list view
		this.setLineView(new QEEnrolmentLine(this, getParentController().getParentController().getAllViewLines()));



		// start with no course class selected
		getEnrolment().setCourseClass(null);
	}
	
	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#select()
	 */
	@Override
	public void select() {
		// Places this enrolment's edit panel inside the grandparent's shared edit area.
		getParentController().getParentController().getEditView().setEditView(getEditView());
	}

	public QEEnrolment getEditView() {
		return (QEEnrolment) super.getEditView();
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#getLineView()
	 */
	@Override
	public QEEnrolmentLine getLineView() {
		// The cast holds because init installs a QEEnrolmentLine as the line view.
		return (QEEnrolmentLine) super.getLineView();
	}

	public Enrolment getEnrolment() {
		return getRecord();
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.BaseController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see ish.oncourse.controller.BaseController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		return "";
	}

	/**
	 * @return the QEContactController for this view's parent
	 */
	public QEContactController getParentController() {
		// The cast requires that this controller was constructed with a QEContactController as its
		// parent.
		return (QEContactController) super.getParentController();
	}
	
	/* (non-Javadoc)
	 * @see ish.oncourse.controller.BaseController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// the non-collection entity key
		if (DISCOUNT_COMBO.equals(key)) {
			// LinkedHashMap keeps insertion order, so "No discount" comes first and the eligible
			// discounts follow in the order returned. A later discount with an already used name
			// replaces that entry's value but keeps its position.
			Map<String, Discount> discounts = new LinkedHashMap<String, Discount>();

			discounts.put("No discount", null);

			// With no class selected, the only choice is "No discount", which maps to null.
			if (getEnrolment().getCourseClass() != null) {
				List<Discount> list = Discount.getApplicableDiscounts(getEnrolment().getCourseClass());
				for (Discount d : list) {
					// Eligibility is checked against the student currently on the enrolment.
					if (d.isStudentEligibile(this.getEnrolment().getStudent())) {
						discounts.put(d.getName(), d);
					}
				}
			}

			return discounts;
		}
		return super.getChoicesForKey(key);
	}

	public Expression getClassFilter() {
		// Unboxes the flag set in init; a null value would throw here.
		boolean showFinishedClasses = (Boolean) getValueForKey(SHOW_FINISHED_CLASSES);
		if (showFinishedClasses) {
			return null;
		} else {
			// While finished classes are hidden, a class passes if it has not ended, has no end
			// date, or is an active distance-learning class. A null return means no filtering at
			// all.
			return 
				  CourseClass.getExpressionForClassesWhichNotEnded().orExp(ExpressionFactory.matchExp("endDateTime", null)).orExp(CourseClass.getExpressionForActiveDistanceLearningClasses());
		}

	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// classToSet stays null unless the value is a Course or a CourseClass, so setting COURSE
		// to null makes selectClass clear the enrolment's class.
		CourseClass classToSet = null;
		if (COURSE.equals(key)) {

			// move the course into this controller's context
			if (value instanceof Course) {
				// Moves a Course into this controller's context first, then preselects its first
				// available class after the current time.
				value = this.getContext().localObject((PersistentObjectI) value);
				classToSet = ((Course) value).getFirstAvailableClassAfter(new Date());
			}
			else if (value instanceof CourseClass) {
				// A CourseClass value is swapped for its Course, so the COURSE key holds the
				// course while the class itself goes onto the enrolment.
				classToSet = (CourseClass) value;
				value = classToSet.getCourse();
			}

			super.setValueForKey(COURSE, value);

			// Passing this as the source makes selectClass fire its refresh events.
			selectClass(classToSet, this);
						
		} else {// other key type

			super.setValueForKey(key, value);
		}

		if (logger.isDebugEnabled())
			logger.debug("setValue:" + value + " ForKey:" + key);


		//update the course class fee label value.
		if(value != null && "courseClass".equals(key) ) {
			// Reads the class back through getValueForKey, which defers this key to the inherited
			// lookup.
			CourseClass selectedClass = ((CourseClass) this.getValueForKey(key));
			
			logger.debug("setValueForKey:" + key+" hasContext:"+(selectedClass.getObjectContext() != null)+" state:"+selectedClass.getPersistenceState());
			Tax tax = selectedClass.getTax_2();
			// isGst is true only when getTax_2 returns a tax whose GST flag is Boolean.TRUE; a
			// null tax or a null flag gives "GST exempt".
			boolean isGst = tax != null && Boolean.TRUE.equals(tax.getIsGSTTaxType());
			
			
			String propertyKey = "courseClass"+"."+"fee_with_tax";
			String newLabel = isGst ? "inc GST" : "GST exempt";
			
			
			
			if(logger.isDebugEnabled()) {
				logger.debug("updating label for:" + key +" to:" + newLabel);
			}
			
			
			// A label change, not a value change, on the price field, producing for example "Price
			// (inc GST)".
			fireEvent(new CustomPropertyChangeEvent(this, propertyKey, "label_changed",
				  			"Price (" +  newLabel + ")"));
		}

	}

	/**
	 * Re-enables the discount controls and selects the highest applicable discount.
	 */
	public void updateDiscountCombo() {
		fireEvent(new AccessRightsChangeEvent(this, DISCOUNT_COMBO, 4));
		if (LoginController.getCurrentUser().can(KeyCode.ENROLMENT_DISCOUNT, 1)) {
			fireEvent(new AccessRightsChangeEvent(this, "discount_prop", 4));
		}

		// These are the same choices the combo shows: null for "No discount" plus each eligible
		// discount.
		Collection<Discount> discounts = Collections.unmodifiableCollection((Collection<Discount>) getChoicesForKey(DISCOUNT_COMBO).values());
		Discount discountToSet = null;
		Money discountMoney = Money.ZERO;
		for (Discount discount : discounts) {
			
			if(discount == null) {
				continue;
			}
			// Dereferences the selected class for each non-null discount. With no class,
			// getChoicesForKey returns only the null entry, so this line is never reached.
			final Money discountValue = discount.getDiscountValue(getEnrolment().getCourseClass().getFeeExGst());
			// Keeps the first discount seen and replaces it only when a later one is strictly
			// larger, so ties go to the earlier choice. For example, values 10, 15 and 15 keep the
			// first discount worth 15.
			if (discountToSet == null || discountValue.isGreaterThan(discountMoney)) {
				discountToSet = discount;
				discountMoney = discountValue;
			}
		}

		// sets the highest discount found
		this.setValueForKey(DISCOUNT_COMBO, discountToSet);
		// Applies the chosen discount and any promo codes to the invoice line before the combo is
		// told to redraw.
		updateDiscounts();
		// sets the combo box
		fireEvent(new CustomValueChangeEvent(this, DISCOUNT_COMBO));
	}

	/**
	 * Get the formatter used in this Entitycontroller for the given key
	 * 
	 * @param key
	 *            the property key.
	 * 
	 * @return the default formatter used for the key
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		logger.debug("getting the formatter :" + key);
		
		// Both the price field and the discount amount field are formatted as money.
		if ("courseClass.fee_with_tax".equals(key)) {
			return MoneyFormatter.getInstance();
		} else if ("discount_prop".equals(key)) {
			return MoneyFormatter.getInstance();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#cancelEditRecord(boolean)
	 */
	@Override
	public boolean cancelEditRecord(boolean showDialog) {

		// Delete the InvoiceLine if associated with this enrolment
		if (getRecord().getInvoiceLine() != null) {
			// Deletes this enrolment's invoice line from the context before the inherited cancel
			// runs. The inherited cancel is always called with false, whatever showDialog holds.
			getContext().deleteObjects(new InvoiceLine[]{getRecord().getInvoiceLine()});
		}

		return super.cancelEditRecord(false);
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#valueChanged(ish.view.components.CustomComponentInterface, java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		logger.debug("value changed :" + source.getPropertyKey() + " value " + value + " source " + source);
		// Inherited handling runs before the key-specific branches below.
		super.valueChanged(source, value);

		// A course picked in a component refreshes every class-dependent field, then selects the
		// top discount, then pushes totals upward.
		if (COURSE.equals(source.getPropertyKey())) { // update the combo box
			fireEvent(new CustomValueChangeEvent(source, "tutor_names"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass"));
			fireEvent(new CustomValueChangeEvent(source, "student"));
			fireEvent(new CustomValueChangeEvent(source, "discount_prop"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass.fee_with_tax"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass.places_left_string"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass.message"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass.course.name"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass.course.printedBrochureDescription"));
			fireEvent(new CustomValueChangeEvent(source, "courseClass.uniqueCode"));
                        fireEvent(new CustomValueChangeEvent(source, CLASS_SELECTED_NAME));
                        fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
                        fireEvent(new CustomValueChangeEvent(source, COURSE_CLASSES));
                        fireEvent(new CustomValueChangeEvent(source, NAME_CODE_PROPERTY));
			// this will update the DiscountCombo to the highest as well
			this.updateDiscountCombo();
			// Totals are propagated only after updateDiscountCombo has applied the discount.
			getParentController().getParentController().propagateInvoiceLineChange();
		} else if ("discount_prop".equals(source.getPropertyKey())) {
			// grab all InvoiceLineTotals and propagate upwards
			getParentController().getParentController().propagateInvoiceLineChange();
                        // The applied fee is refreshed after totals have been propagated.
                        fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
		} else if (DISCOUNT_COMBO.equals(source.getPropertyKey())) {
			// A new combo choice is reapplied to the invoice line.
			updateDiscounts();
		} else if ("student".equals(source.getPropertyKey())) {
			// Discount eligibility depends on the student, so both the choices and the applied
			// discounts are recalculated.
			updateDiscountCombo();
			updateDiscounts();
		} else if (SHOW_FINISHED_CLASSES.equals(source.getPropertyKey())) {
			// When finished classes are hidden again, a selected class that the filter now
			// excludes is deselected before the class list redraws.
			if (getEnrolment().getCourseClass() != null && !getClasses().contains(getEnrolment().getCourseClass()))
				selectClass(null, source);
                        fireEvent(new CustomValueChangeEvent(source, COURSE_CLASSES));
		}
	}

	/**
	 * Single entry point for changing the enrolment's class. A null source skips the view refresh
	 * events but still recalculates discounts, totals and validation. The class is set first
	 * because updateDiscountCombo reads it to price each discount.
	 */
	public void selectClass(CourseClass newClass, Object source) {
                getEnrolment().setCourseClass(newClass);
                if (source != null) {
                    fireEvent(new CustomValueChangeEvent(source, "tutor_names"));
                    fireEvent(new CustomValueChangeEvent(source, "student"));
                    fireEvent(new CustomValueChangeEvent(source, "discount_prop"));
                    fireEvent(new CustomValueChangeEvent(source, "courseClass.fee_with_tax"));
                    fireEvent(new CustomValueChangeEvent(source, "courseClass.places_left_string"));
                    fireEvent(new CustomValueChangeEvent(source, "courseClass.message"));
                    fireEvent(new CustomValueChangeEvent(source, "courseClass.uniqueCode"));
                    fireEvent(new CustomValueChangeEvent(source, "courseClass.course.printedBrochureDescription"));
                    fireEvent(new CustomValueChangeEvent(source, CLASS_SELECTED_NAME));
                    fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
                    fireEvent(new CustomValueChangeEvent(source, NAME_CODE_PROPERTY));
                    // The class list events use this controller as their source. The valueSelected
                    // event then tells the list which class to show as selected.
                    fireEvent(new CustomValueChangeEvent(this, COURSE_CLASSES));
                    // The course name event is fired through the parent controller instead of this
                    // one.
                    getParentController().fireEvent(new CustomValueChangeEvent(source, "courseClass.course.name"));
                    fireEvent(new CustomPropertyChangeEvent(this, COURSE_CLASSES, "valueSelected", getEnrolment().getCourseClass()));
                }
                // this will update the DiscountCombo to the highest as well if the student belongs to at least one of them
                this.updateDiscountCombo();
                getParentController().getParentController().propagateInvoiceLineChange();
                // The parent is validated before this controller.
                getParentController().processValidation();
                this.processValidation();

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Every event from a SubrecordList is handled here and none reaches the inherited handler,
		// even when it is not a class selection from the class list.
		if (evt.getSource() instanceof SubrecordList) {
			SubrecordList<? extends PersistentObject> list = (SubrecordList) evt.getSource();
			if (COURSE_CLASSES.equals(list.getPropertyKey()) && CLASS_SELECTED_ACTION.equals(evt.getPropertyName())) {

				selectClass((CourseClass) evt.getNewValue(), evt.getSource());
			}
		} else
			super.propertyChange(evt);
	}

	private Course getCourseSet() {
		return (Course) getValueForKey(COURSE);
	}

	/**
	 * Returns null when no course is set. Otherwise it returns the course's classes after
	 * getClassFilter, plus matching private booking classes.
	 */
	public List<CourseClass> getClasses() {
			if (getCourseSet() != null) {
				Expression filter = getClassFilter();
				ArrayList<CourseClass> classes = new ArrayList<CourseClass>();
				classes.addAll(getCourseSet().getCourseClasses());
				if (filter != null) {
					// filterObjects returns a new list, which replaces the working copy.
					classes = new ArrayList<CourseClass>(filter.filterObjects(classes));
				}
				// if the value is already selected and it belongs to the current validCourse,
				// make sure it's present in the list
				for (QEPrivateBookingController controller :getParentController().getParentController().getPrivateBookingControllers()) {
					CourseClass cc = controller.getRecord();
					//Only display the class in this enrolment if it is(or has been) attached to this Course in the Private Booking tab
					if(getEnrolment().getCourseClass() != null && getEnrolment().getCourseClass().getCourse() != null && getCourseSet().equals(cc.getCourse())) {
						classes.add(cc);
					}
				}
				return classes;
			}
			return null;
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
            
            // The literal equals NAME_CODE_PROPERTY. The result is the course name followed by the
            // class code inside a small grey font tag, or a prompt when no class or course is set.
            if ("name_code".equals(key)) {
                if (getRecord().getCourseClass() != null && getRecord().getCourseClass().getCourse() != null) {
                    return getRecord().getCourseClass().getCourse().getName() + " <font size=\"1\" color=#999999>(" + 
                    getRecord().getCourseClass().getUniqueCode() + ")</font>";
                }
                return "Enter enrolment...";
            }
            if (FEE_APPLIED.equals(key)) {
                // Null unless the enrolment has both a class and an invoice line; otherwise the
                // line's discounted total including tax.
                return (getEnrolment() != null && getEnrolment().getCourseClass() != null && getEnrolment().getInvoiceLine() != null) ?
                    getEnrolment().getInvoiceLine().getDiscountedPriceTotalIncTax() : null;
            }
            if (COURSE_CLASSES.equals(key)) {
                return getClasses();
            }
            if (CLASS_SELECTED_NAME.equals(key)) {
                    // With no class selected, the first getCourseClass() dereference throws, and
                    // the catch turns that into the prompt below. Any other exception while
                    // building the text does the same.
                    try {
                        StringBuilder result = new StringBuilder();
                        result.append("You have selected ")
                                .append(getEnrolment().getCourseClass().getUniqueCode())
                                .append(" starting ")
                                .append(DateFormatter.formatDate(getEnrolment().getCourseClass().getStartDateTime()));
                        // The flags add up: a cancelled class that is also full gets both notes
                        // appended.
                        if (getEnrolment().getCourseClass().getIsCancelled()){
                            result.append(" (This class is cancelled)");
                        }
                        // Any value below 1 counts as full, negative counts included.
                        if (getEnrolment().getCourseClass().getPlacesLeft() < 1){

                            result.append(" (This class is full)");
                        }
                        if (!getEnrolment().getCourseClass().getIsActive()){
                            result.append(" (Enrolment in this class is currently disabled)");
                        }
                        return result.toString();
                    } catch (Exception e) {
                        // no class selected yet
                    }
                return "Choose a class:";
            }
		return super.getValueForKey(key);
	}

	/**
	 * Reapplies the selected discount and promo codes to this enrolment's invoice line.
	 */
	public void updateDiscounts() {

		// remove existing discounts
		if (getEnrolment() != null && getEnrolment().getInvoiceLine() != null && getEnrolment().getInvoiceLine().getDiscounts() != null) {

			// Keeps the list returned before the reset so it can be compared after the discounts
			// are reapplied.
			List<Discount> oldAppliedDiscounts = getEnrolment().getInvoiceLine().getDiscounts();
			getEnrolment().removeAllDiscounts();

			// Candidates are the combo choice, if any, followed by every promo code held by the
			// grandparent.
			List<Discount> currentDiscounts = new Vector<Discount>();
			if (this.getValueForKey(DISCOUNT_COMBO) != null) {
				currentDiscounts.add((Discount) this.getValueForKey(DISCOUNT_COMBO));
			}

			if (getParentController().getParentController().getPromoCodes() != null) {
				currentDiscounts.addAll(getParentController().getParentController().getPromoCodes());
			}

			for (Discount d : currentDiscounts) {
				boolean add = d.isStudentEligibile(getEnrolment().getStudent());

				// A discount dated to start in the future or to end in the past is dropped even if
				// the student is eligible.
				Date now = new Date();
				// skip discounts outside their validity period
				if (((d.getValidFrom() != null) && (d.getValidFrom().compareTo(now) > 0))
						|| ((d.getValidTo() != null) && (d.getValidTo().compareTo(now) < 0)))
					add = false;

				// A discount whose class collection is null applies to any class; otherwise it
				// must contain the enrolment's class.
				if (add && ((d.getCourseClasses() == null) || (d.getCourseClasses() != null && d.getCourseClasses().contains(getEnrolment().getCourseClass()))))
					getEnrolment().addDiscount(d);
			}

			//Determine if we have changed the list of discounts
			boolean discountsChanged = false;

			// discountsChanged is set when an applied discount was not in the old list, or when
			// the old list is non-empty.
			for (Discount d : getEnrolment().getInvoiceLine().getDiscounts()) {
				if (!oldAppliedDiscounts.contains(d)) {
					discountsChanged = true;
					oldAppliedDiscounts.remove(d);
				}
			}
			if (oldAppliedDiscounts.size() > 0) {
				discountsChanged = true;
			}

			// Only a change redraws the discount and fee fields, propagates totals and
			// revalidates.
			if (discountsChanged) {
				fireEvent(new CustomValueChangeEvent(this, "discount_prop"));
                                fireEvent(new CustomValueChangeEvent(this, FEE_APPLIED));
				getParentController().getParentController().propagateInvoiceLineChange();
				processValidation();
			}
		}
	}

	/**
	 * Validates the course, class availability, discounts and duplicate enrolments.
	 *
	 * @return a {@link ish.validation.ValidationResult} object.
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// A discount description is added as a warning, so it does not block the enrolment the way
		// the failures below do.
		if (getEnrolment().getInvoiceLine() != null && getEnrolment().getInvoiceLine().getDiscountsDescription() != null) {
			vr.addFailure(ValidationWarning.validationWarning(this.getEnrolment(), "discount_prop", getEnrolment().getInvoiceLine().getDiscountsDescription()));
		}

		List<CourseClass> classes = getClasses();
		if (getCourseSet() == null) {
			vr.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE, "You must enter a course for this enrolment."));
		} else {
			// A course with no classes left after filtering gets its own failure message.
			final boolean emptyClasses = classes == null || classes.size() == 0;
			if (emptyClasses) {
				vr.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE, "There are no current classes available for enrolment"));
			} else {
				boolean classesAvailableForEnrolment = false;
				if(getRecord().getCourseClass() != null) {
					// The selected class counts as available while places left is 0 or more; any
					// other class needs at least 1. For example, a selected class with 0 places
					// left passes even when every other class is full.
					classesAvailableForEnrolment = getRecord().getCourseClass().getPlacesLeft() > -1;
				}
				for (CourseClass c : classes) {
					classesAvailableForEnrolment = classesAvailableForEnrolment || c.getPlacesLeft() > 0;
				}
				if (!classesAvailableForEnrolment)
					vr.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE, "There are no current classes available for enrolment, or the selected classes are full"));
			}
		}

		if (getEnrolment().getStudent() != null && getEnrolment().getCourseClass() != null) {
			int duplicateCount = 0;
			for (Enrolment enrol : getEnrolment().getStudent().getEnrolments()) {
				// Counts the student's enrolments in this class whose status is in STATUSES_LEGIT.
				// The limit is above one, so a single match, which may be this enrolment, passes.
				if (EnrolmentStatus.STATUSES_LEGIT.contains(enrol.getStatus()) && getEnrolment().getCourseClass().equals(enrol.getCourseClass()))
					duplicateCount++;

			}
			if (duplicateCount > 1)
				vr.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE, "This enrolment duplicates another enrolment for the same student"));
		}
		return vr;
	}

	/**
	 * Called on every sibling by removeEnrolment so their places-left and message labels are
	 * revalidated.
	 */
	public void update() {
		this.processValidation();
	}
	
	/**
	 * Rejects a full or cancelled class, then applies the same filter as the class list. For
	 * example, an ended class is refused while finished classes are hidden.
	 */
	public boolean acceptDropCourseClass(CourseClass cc) {
		if (cc.getPlacesLeft() <= 0)
			return false;
		if (cc.getIsCancelled())
			return false;
		List<CourseClass> list = new ArrayList<CourseClass>();
		list.add(cc);
		if(this.getClassFilter()!=null)
			list = this.getClassFilter().filterObjects(list);
		return (list.size() > 0);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		 // The add_button key on this controller's button removes the enrolment; the inherited
		 // handler still runs afterwards.
		 if (e.getSource() instanceof Button) {
			 if (((Button)e.getSource()).getPropertyKey().equals("add_button")) {
				this.removeEnrolment();
			 }
		 }
		 super.actionPerformed(e);
	}

	/**
	 * Remove this enrolment and the invoice association
	 */
	public void removeEnrolment() {
		// remove this controller from its parent array of children
		this.getParentController().removeChild(this);
		// this removes the InvoiceLine as well
		this.cancelEditRecord(false);
		// The order is: detach from the parent, cancel and delete the invoice line, revalidate the
		// parent, update every sibling enrolment, then redraw the custom components.
		this.getParentController().refreshValidation();		
		//Call update on all controllers in the EnrolmentController array in order to refresh free places & msessage labels.
		for (QEEnrolmentController enrolmentController : this.getParentController().getParentController().getEnrolmentControllers())
			enrolmentController.update();		
        this.getParentController().getParentController().refreshCustomComponents();

	}
	
	/**
	 * @see ish.oncourse.controller.BaseController#getClairvoyanceListModelForKey(java.lang.String, java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key, Class<? extends PersistentObjectI> entityClass) {
		// The QE class list model is used only when the COURSE lookup searches CourseClass
		// records.
		if (COURSE.equals(key) && (CourseClass.class == entityClass)) {
			return ClairvoyanceQEClassListModel.class;
		}
		return super.getClairvoyanceListModelForKey(key, entityClass);
	}

	/**
	 * @see ish.oncourse.controller.BaseController#getClairvoyanceListRendererForKey(java.lang.String, java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> entityClass) {
		// The QE class renderer is used for the COURSE key whatever entity class is searched.
		if (COURSE.equals(key)) {
			return ClairvoyanceQEClassListRenderer.class;
		}
		return super.getClairvoyanceListRendererForKey(key, entityClass);
	}
}
