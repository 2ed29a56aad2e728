/*
 * Edits a voucher product and keeps its redemption fields in line with one of three modes:
 * enrolment in chosen courses, a set price, or the purchase price. init() works out the mode from
 * the stored fields and keeps it under REDEEM_TYPE_PROPERTY. When the view changes that value,
 * valueChanged() calls updateRedemptionType(), which clears fields the mode does not use, sends
 * AccessRightsChangeEvents for the affected fields and re-runs validation.
 * performLocalValidation() checks the record against the current mode, and the class fee range
 * shown for enrolment vouchers comes from two queries over the classes of the redemption courses.
 */
package ish.oncourse.controller.entity;

import ish.common.types.ExpiryType;
import ish.common.types.KeyCode;
import ish.common.types.ProductType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.VoucherProductEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

public class VoucherProductEditController extends EditController<VoucherProduct> {
	
	/**
	 * Controller key holding the chosen redemption mode, one of the three REDEEM_TYPE_* codes; it
	 * is set in init() and read back by updateRedemptionType() and performLocalValidation().
	 */
	public static final String REDEEM_TYPE_PROPERTY = "redeem_type";
	public static final String ACTION_ADD_COURSE = "action_add_course";
	public static final String REDEEM_TYPE_ENROLMENT = "redeem_enrolment";
	public static final String REDEEM_TYPE_PURCHASE_PRICE = "redeem_purchase_price";
	public static final String REDEEM_TYPE_PRICE = "redeem_price";
	public static final String CLASSES_FROM_LABEL_PROPERTY = "classes_from_label";
	public static final String CLASSES_PRICE_RANGE_STRING = "classes_price_range_string";
	/**
	 * Maps the label shown in the choice list to the internal mode code; being a LinkedHashMap,
	 * the choices keep the order they are put in below.
	 */
	public static final LinkedHashMap<String, String> REDEEM_TYPES = new LinkedHashMap<String, String>(2);
	static {
		REDEEM_TYPES.put("enrolment in", REDEEM_TYPE_ENROLMENT);
		REDEEM_TYPES.put("purchase price", REDEEM_TYPE_PURCHASE_PRICE);
		REDEEM_TYPES.put("price", REDEEM_TYPE_PRICE);
	}
	
	/**
	 * Constructor.
	 * @param parent Parent View controller
	 * @param context the object context to use
	 * @param record the voucher product to edit
	 * @param isModal flag for modal dialog
	 */
	public VoucherProductEditController(final ViewController parent, final CayenneContext context, final VoucherProduct record, final Boolean isModal) {
		super(parent, context, record, isModal);
	}
	
	@Override
	public void init() {
		keyCode = KeyCode.PRODUCT;
		
		// New records start as on-sale, hidden from the web, expiring by days, and in enrolment
		// mode.
		if (isNewRecord()) {
			getRecord().setType(ProductType.VOUCHER.getDatabaseValue());
			getRecord().setIsOnSale(true);
			getRecord().setIsWebVisible(Boolean.FALSE);
			getRecord().setExpiryType(ExpiryType.DAYS);
			
			setValueForKey(REDEEM_TYPE_PROPERTY, REDEEM_TYPE_ENROLMENT);
		} else {
			// The mode of a saved record is inferred from which fields are filled, checked in this
			// order: a course limit means enrolment, else a price means a price voucher, else
			// purchase price. For example, a record with no course limit and a price of 50 opens
			// in price mode.
			if (getRecord().getMaxCoursesRedemption() != null) {
				setValueForKey(REDEEM_TYPE_PROPERTY, REDEEM_TYPE_ENROLMENT);
			} else if (getRecord().getPriceExTax() != null) {
				setValueForKey(REDEEM_TYPE_PROPERTY, REDEEM_TYPE_PRICE);
			} else {
				setValueForKey(REDEEM_TYPE_PROPERTY, REDEEM_TYPE_PURCHASE_PRICE);
			}
		}
				
		setViewPanel(new VoucherProductEditView(this), "CONTROL_PANEL_EDIT");

		// updateRedemptionType() runs only after the view panel is set and super.init() has
		// finished, so its field events and validation come after the base set-up.
		super.init();
		
		updateRedemptionType();
	}
	
	/**
	 * @see ish.oncourse.controller.RecordController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Voucher Product";
	}
	
	/**
	 * @see ish.oncourse.controller.RecordController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}
	
	@Override
	public Object getValueForKey(final String key) {
		if (CLASSES_PRICE_RANGE_STRING.equals(key)) {
			// Recomputed on every read by running the lowest-fee and highest-fee queries. Classes
			// with fees of 100 and 250 give a range of 100 to 250, and when no class matches, both
			// ends are Money.ZERO.
			return "Current class fee price range: " + getLowestClassPrice() + " to " + getHighestClassPrice();
		} else {
			return super.getValueForKey(key);
		}
	}
	
	@Override
	public Map<String, ?> getChoicesForKey(final String key) {
		if (REDEEM_TYPE_PROPERTY.equals(key)) {
			// The same static map is returned on every call, so callers share one instance.
			return REDEEM_TYPES;
		} else {
			return super.getChoicesForKey(key);
		}
	}
		
	
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (ACTION_ADD_COURSE.equals(evt.getPropertyName())) {
			// The add-course action opens a VoucherAddCourseController on this controller and its
			// context; nothing here waits for a result.
			new VoucherAddCourseController(this, getContext());
		} else if (REDEEM_TYPE_PROPERTY.equals(evt.getPropertyName())) {
			// Switching to purchase price clears the price and the course limit at once. Leaving
			// enrolment for another mode only sends events for the course limit and the price;
			// other changes are left to updateRedemptionType().
			if (REDEEM_TYPE_PURCHASE_PRICE.equals(evt.getNewValue())) {
				// record it's a purchase price voucher
				getRecord().setPriceExTax(null);
				getRecord().setMaxCoursesRedemption(null);
				
				fireEvent(new AccessRightsChangeEvent(this, "maxCoursesRedemption", 0));			
				fireEvent(new AccessRightsChangeEvent(this, "priceExTax", 0));
				fireEvent(new AccessRightsChangeEvent(this, "value", 4));
			} else if (REDEEM_TYPE_ENROLMENT.equals(evt.getOldValue())) {
				// record now it's a free or a price voucher
				fireEvent(new AccessRightsChangeEvent(this, "maxCoursesRedemption", 4));			
				fireEvent(new AccessRightsChangeEvent(this, "priceExTax", 4));			
			}
		} else {
			super.propertyChange(evt);
		}
	}
	
	/**
	 * @see ish.view.components.CustomComponentListener#valueChanged(ish.view.components.CustomComponentInterface,
	 * java.lang.Object)
	 */
	@Override
	public void valueChanged(final CustomComponentInterface source, final Object value) {
		super.valueChanged(source, value);
		
		// The base class applies the value first, so updateRedemptionType() reads the newly chosen
		// mode.
		if (REDEEM_TYPE_PROPERTY.equals(source.getPropertyKey())) {
			updateRedemptionType();
		}
	}

	/**
	 * We override performLocalValidation to add our custom checks for voucher mapping
	 */
	@Override
	public ValidationResult performLocalValidation() {
		// get the base validation result from super
		ValidationResult result = super.performLocalValidation();
		
		// Enrolment vouchers need at least one redemption course. Purchase-price vouchers may have
		// no course limit, no courses and no price. Price vouchers get no extra checks here.
		if (REDEEM_TYPE_ENROLMENT.equals(getValueForKey(REDEEM_TYPE_PROPERTY))) {
			// added a check that there are actually some redemption courses added
			if (getRecord().getRedemptionCourses().isEmpty()) {
				result.addFailure(ValidationFailure.validationFailure(this, "redemptionCourses", "You should specify some redemption courses."));
			}
		} else if (REDEEM_TYPE_PURCHASE_PRICE.equals(getValueForKey(REDEEM_TYPE_PROPERTY))) {
			if (getRecord().getMaxCoursesRedemption() != null) {				
				result.addFailure(ValidationFailure.validationFailure(this, "maxCoursesRedemption", 
						"You cannot specify redemption courses if you are using redemption for voucher price."));
			}
			if (!getRecord().getRedemptionCourses().isEmpty()) {
				result.addFailure(ValidationFailure.validationFailure(this, "redemptionCourses", 
						"You cannot specify redemption courses if you are using redemption for voucher price."));
			}
			if (getRecord().getPriceExTax() != null) {
				result.addFailure(ValidationFailure.validationFailure(this, "priceExTax", 
						"You cannot specify price if you are using redemption for voucher price."));
			}
		}
		
		return result;
	}

	private void updateRedemptionType() {
		String redeemType = (String) getValueForKey(REDEEM_TYPE_PROPERTY);

		// Price and purchase-price modes share this branch: both drop the course limit and every
		// redemption course, then send the same events for the course fields before they differ on
		// price and value.
		if (REDEEM_TYPE_PURCHASE_PRICE.equals(redeemType) || REDEEM_TYPE_PRICE.equals(redeemType)) {
			getRecord().setMaxCoursesRedemption(null);
			// iterate over a copy, the relationship list changes while removing
			for (Course c : new ArrayList<Course>(getRecord().getRedemptionCourses())) {
				getRecord().removeFromRedemptionCourses(c);
			}
			
			fireEvent(new AccessRightsChangeEvent(this, "maxCoursesRedemption", 0));		
			fireEvent(new AccessRightsChangeEvent(this, CLASSES_FROM_LABEL_PROPERTY, 0));
			fireEvent(new AccessRightsChangeEvent(this, CLASSES_PRICE_RANGE_STRING, 0));	
			fireEvent(new AccessRightsChangeEvent(this, "redemptionCourses", 1));	

			fireEvent(new CustomValueChangeEvent(this, "redemptionCourses"));
		
			// Only the purchase-price mode also clears the price and the value. A price voucher
			// keeps both and gets value 4 for both fields.
			if (REDEEM_TYPE_PURCHASE_PRICE.equals(redeemType)) {
				// record it's a purchase price voucher
				getRecord().setPriceExTax(null);
				getRecord().setValue(null);
				
				fireEvent(new AccessRightsChangeEvent(this, "priceExTax", 0));			
				fireEvent(new AccessRightsChangeEvent(this, "value", 0));		
			} else {
				fireEvent(new AccessRightsChangeEvent(this, "priceExTax", 4));
				fireEvent(new AccessRightsChangeEvent(this, "value", 4));
			}
		} else if (REDEEM_TYPE_ENROLMENT.equals(redeemType)) {
			// Enrolment mode clears the value field but keeps any price, and sends value 4 for the
			// course limit, price and course fields.
			getRecord().setValue(null);
			
			fireEvent(new AccessRightsChangeEvent(this, "maxCoursesRedemption", 4));			
			fireEvent(new AccessRightsChangeEvent(this, "priceExTax", 4));
			fireEvent(new AccessRightsChangeEvent(this, CLASSES_FROM_LABEL_PROPERTY, 4));
			fireEvent(new AccessRightsChangeEvent(this, "redemptionCourses", 4));
			fireEvent(new AccessRightsChangeEvent(this, CLASSES_PRICE_RANGE_STRING, 4));
			fireEvent(new AccessRightsChangeEvent(this, "value", 0));
			fireEvent(new CustomValueChangeEvent(this, "redemptionCourses"));
		}

		// Validation runs after every mode change, including an unrecognised or null mode, so the
		// view's failures match the cleared fields.
		processValidation();
	}

	/**
	 * Calculates the price of the cheapest class available according to the redeemable Enrolment courses.
	 * 
	 * @return the price of the cheapest class available according to the redemption profile
	 */
	private Money getLowestClassPrice() {
		Money lowest = Money.ZERO;

		// Matches every class whose course is one of the voucher's redemption courses.
		Expression classesExpression = ExpressionFactory.inExp("course", getRecord().getRedemptionCourses());

		SelectQuery cheapest = new SelectQuery(CourseClass.class, classesExpression);
		// Sorted by fee in ascending order, so the first row returned holds the lowest fee. The
		// page size of 1 only sets how results are paged.
		cheapest.addOrdering("feeExGst", SortOrder.ASCENDING);
		cheapest.setPageSize(1);

		List<CourseClass> result = getContext().performQuery(cheapest);

		// An empty result, for example when no matching class exists, leaves the Money.ZERO
		// default.
		if ( !result.isEmpty()) {
			lowest = result.get(0).getFeeExGst();
		}

		return lowest;
	}

	/**
	 * Calculates the price of the most expensive class available according to the redeemable Enrolment courses.
	 * 
	 * @return the price of the most expensive class available according to the redemption profile
	 */
	private Money getHighestClassPrice() {
		Money highest = Money.ZERO;
		// Same query as getLowestClassPrice() but sorted in descending order, so the first row
		// holds the highest fee.
		Expression classesExpression = ExpressionFactory.inExp("course", getRecord().getRedemptionCourses());
		SelectQuery mostExpensive = new SelectQuery(CourseClass.class, classesExpression);
		mostExpensive.addOrdering("feeExGst", SortOrder.DESCENDING);
		mostExpensive.setPageSize(1);
		List<CourseClass> result = getContext().performQuery(mostExpensive);
		if ( !result.isEmpty()) {
			highest = result.get(0).getFeeExGst();
		}
		return highest;
	}
}
