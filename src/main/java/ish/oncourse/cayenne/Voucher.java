/*
 * A sold voucher, redeemed either for money or for a number of classes. Which one applies depends
 * on its voucher product's max courses redemption being above zero. Computed keys for remaining
 * value and status text extend the key-value access and the property key set. Validation requires
 * a code, expiry date, status and source. Helpers decide applicability to an enrolment, full
 * redemption, whether a payment is still in progress, and expiry.
 */
package ish.oncourse.cayenne;

import ish.common.types.PaymentStatus;
import ish.common.types.ProductStatus;
import ish.common.types.ProductType;
import ish.math.Money;
import ish.oncourse.cayenne.glue._Voucher;
import ish.oncourse.view.cell.TableCellRenderer;
import ish.oncourse.view.cell.TableCellRendererCurrency;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

public class Voucher extends _Voucher {

    private static final long serialVersionUID = 1L;
    public static final String VALUE_REMAINING = "value_remaining";
    public static final String VALUE_REMAINING_STRING = "value_remaining_string";
    public static final String STATUS_STRING = "status_string";

    public final static Set<String> allPropertyKeys;

    static {
        // The key set joins this entity's keys, Product's keys and the three computed keys, in
        // insertion order, and is then made unmodifiable.
        Set<String> propkeys = new LinkedHashSet<String>(_Voucher._PropertyKeys);
        propkeys.addAll(Product.allPropertyKeys);
        propkeys.add(VALUE_REMAINING);
        propkeys.add(VALUE_REMAINING_STRING);
        propkeys.add(STATUS_STRING);
        allPropertyKeys = Collections.unmodifiableSet(propkeys);
    }
    public static TableCellRenderer getDefaultRendererForKey(String key) {
        if(VALUE_REMAINING.equals(key)) {
            return new TableCellRendererCurrency();
        } else {
            return null;
        }
    }

    public static Class<?> getDataTypeForKey(String key) {
        if(Voucher.STATUS_STRING.equals(key)) {
            return String.class;
        } else {
            // Only STATUS_STRING is declared here, as String. Other keys are delegated, including
            // the two remaining-value keys.
            return _Voucher.getDataTypeForKey(key);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if (VALUE_REMAINING.equals(key)) {
            return getValueRemaining();
        } else if (VALUE_REMAINING_STRING.equals(key)) {
            return getValueRemainingString();
        } else if (STATUS_STRING.equals(key)) {
            return getStatusString();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void onEntityCreation() {
        super.onEntityCreation();
        if (this.getType() == null) {
            // A voucher with no type is given the voucher product type.
            this.setType(ProductType.VOUCHER.getDatabaseValue());
        }
    }

    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
        
        // A code that is blank or whitespace-only fails, as well as null.
        if(StringUtils.trimToNull(getCode()) == null){
            result.addFailure(ValidationFailure
                    .validationFailure(this, "code", "Code cannot be null."));
        }
        
        if (getExpiryDate() == null) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    "expiryDate", "Expiry date cannot be null."));
        }
        if (this.getStatus() == null) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    "status", "Status cannot be null."));
        }
        if (this.getSource() == null) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    "source", "Source cannot be null."));
        }
    }

    /**
     * @return Money - amount remaining
     */
    public Money getValueRemaining() {
        return this.getRedemptionValue();
    }

    /**
     * Remaining classes are max minus redeemed. For example, 5 allowed and 2 redeemed gives 3. The
     * result can be negative if redeemed exceeds max. The method throws when either value is null.
     */
    public Integer getClassesRemaining() {
        if (this.getVoucherProduct().getMaxCoursesRedemption() == null
                || this.getRedeemedCourseCount() == null) {
            throw new IllegalStateException("This voucher is for money redemption only");
        } else {
            return this.getVoucherProduct().getMaxCoursesRedemption() - this.getRedeemedCourseCount();
        }
    }

    /**
     * @return what is remaining - either an amount or courses
     */
    public String getValueRemainingString() {
        VoucherProduct vProduct = (VoucherProduct)this.getProduct();
        // Class mode is chosen only for a max above zero. A max of 0 or null reports money.
        if (vProduct.getMaxCoursesRedemption() !=null && vProduct.getMaxCoursesRedemption() > 0) {
            return getClassesRemaining() + " classes";
        } else {
        	return this.getValueRemaining().toString();
        }
    }

    public String getStatusString() {
        final Date now = new Date();
        // An active voucher past its expiry is shown as "Expired", but its stored status stays
        // unchanged.
        if (ProductStatus.ACTIVE.equals(this.getStatus()) && this.getExpiryDate() != null && now.after(this.getExpiryDate())) {
            return "Expired";
        }
        return this.getStatus().getDisplayName();
    }

    /**
     * @return the VoucherProduct for this voucher
     */
    public VoucherProduct getVoucherProduct() {
        return (VoucherProduct)this.getProduct();
    }

    /**
     * 
     * @param enrolment - an enrolment to which the voucher might be applicable
     * @return whether this voucher is applicable to the supplied enrolment
     */
    public boolean isApplicableTo(Enrolment enrolment) {
        // An empty redemption course list means the voucher applies to every course.
        if(this.getVoucherProduct().getRedemptionCourses().isEmpty()){
            // Applicable for all courses
            return true;
        }else{
            // Check if course contains in redemption courses   
            return this.getVoucherProduct().getRedemptionCourses().contains(enrolment.getCourseClass().getCourse());
        }
    }
    
    public boolean isFullyRedeemed() {
        VoucherProduct vProduct = (VoucherProduct) this.getProduct();
        // Uses the same mode test as getValueRemainingString. In money mode, a remaining value of
        // zero or less counts as fully redeemed.
        if (vProduct.getMaxCoursesRedemption() != null && vProduct.getMaxCoursesRedemption() > 0) {
            // classes voucher
            return getClassesRemaining() <= 0;
        } else {
            // money voucher
            return !getValueRemaining().isGreaterThan(Money.ZERO);
        }
    }    
    
    /**
     * @return true if this voucher has at least one redemption payment
     *         whose status is not yet final
     */
    public boolean isInUse() {
    	// True as soon as any redemption payment has a status outside
    	// PaymentStatus.STATUSES_FINAL.
    	for (PaymentIn p : getRedemptionPayments()) {
    		if (!PaymentStatus.STATUSES_FINAL.contains(p.getStatus())) {
    			return true;
    		}
    	}
    	return false;
    }
    public boolean isExpired(){
    	// Expiry must be strictly before now. A voucher with no expiry date is never expired.
    	return this.getExpiryDate()!=null && this.getExpiryDate().before(new Date());
    }
}
