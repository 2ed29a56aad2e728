/*
 * The sellable definition behind vouchers. On creation it fills defaults for type, a 365-day
 * expiry, a max of one course redemption, income and liability accounts, tax and a zero tax
 * adjustment. The redemption-course and max-redemption mutators throw once a saved product has
 * product items, so sold terms cannot be changed through them. Validation ties
 * maxCoursesRedemption to whether redemption courses exist, and checks the name, expiry days,
 * price and SKU format and uniqueness.
 */
package ish.oncourse.cayenne;

import ish.common.types.AccountType;
import ish.common.types.ExpiryType;
import ish.common.types.ProductType;
import ish.math.Money;
import ish.oncourse.cayenne.glue._VoucherProduct;
import ish.oncourse.view.cell.TableCellRenderer;
import ish.oncourse.view.cell.TableCellRendererNumber;
import ish.util.AccountUtil;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class VoucherProduct extends _VoucherProduct {

    private static final long serialVersionUID = 1L;
    public static final String SOLD_VOUCHERS_COUNT = "sold_vouchers_count";
    public static final int DEFAULT_EXPIRY_DAYS = 365;

    public final static Set<String> allPropertyKeys;

    static {
        Set<String> propkeys = new LinkedHashSet<String>(_VoucherProduct._PropertyKeys);
        // The key set joins this entity's keys, Product's keys and the computed sold count, in
        // insertion order.
        propkeys.addAll(Product.allPropertyKeys);
        propkeys.add(SOLD_VOUCHERS_COUNT);
        allPropertyKeys = Collections.unmodifiableSet(propkeys);
    }

    public static TableCellRenderer getDefaultRendererForKey(String key) {
        if(SOLD_VOUCHERS_COUNT.equals(key)){
            return new TableCellRendererNumber();
        } else {
            return null;
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if(SOLD_VOUCHERS_COUNT.equals(key)){
            return getSoldVouchersCount();
        } else {
            return super.getValueForKey(key);
        }
    }

    @Override
    public void onEntityCreation() {
        super.onEntityCreation();
        if (getType() == null) {
            setType(ProductType.VOUCHER.getDatabaseValue());
        }
        if (getExpiryType()==null) {
            this.setExpiryType(ExpiryType.DAYS);
        }
        if (getExpiryDays() == null) {
            this.setExpiryDays(DEFAULT_EXPIRY_DAYS);
        }
        if (getMaxCoursesRedemption() == null) {
            // The default of 1 runs through the overridden setter. validateForSave requires null
            // when no redemption courses are linked, so a new product without courses must clear
            // this value to pass.
            setMaxCoursesRedemption(1);
        }
        if (getIncomeAccount() == null) {
            setIncomeAccount(AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(),
                    Account.class));
        }
        if (getTax() == null) {
            setTax(ish.oncourse.cayenne.Tax.getDefaultTax(getContext()));
        }
        if(getTaxAdjustment() == null) {
            setTaxAdjustment(Money.ZERO);
        }
        if (getLiabilityAccount() == null) {
            setLiabilityAccount(AccountUtil.getDefaultVoucherLiabilityAccount(
                    getObjectContext(), Account.class));
        }
    }

    public static Class<?> getDataTypeForKey(String key) {
        // This entity's own key types are tried first. Product's types are used only when that
        // lookup returns null.
        Class<?> result = _VoucherProduct.getDataTypeForKey(key);
        if(result != null) {
            return result;
        } else {
            return Product.getDataTypeForKey(key);
        }
    }

    public static Map<String, ?> getChoicesForKey(String key) {
        // Only liabilityAccount offers choices, and only liability-type accounts. Every other key
        // gets null.
        if("liabilityAccount".equals(key)) {
            return Account.getAccountsForType(AccountType.LIABILITY);
        }
        return null;
    }

    /**
     * @return number of vouchers sold for this product
     */
    public Integer getSoldVouchersCount(){
        // Counts every product item linked to this product.
        return getProductItems().size();
    }

    /**
     * Remove a course linked to vouchers sold for this Voucher Product.
     * If Product has already been sold then throw IllegalStateException
     *
     * @param course to remove
     */
    @Override
    public void removeFromRedemptionCourses(Course course){
        // New records and products with no items may drop courses. A saved product with items
        // throws.
        if(!this.isNewRecord() && !this.getProductItems().isEmpty()){
            throw new IllegalStateException("Cannot remove courses since voucher has already been sold.");
        }
        super.removeFromRedemptionCourses(course);
    }

    /**
     * Set max courses redemption value for vouchers sold for this Voucher Product.
     * If Product has already been sold then throw IllegalStateException
     *
     * @param value for the field
     */
    @Override
    public void setMaxCoursesRedemption(Integer value){
        // Setting the current value again is allowed even after sale. ObjectUtils.equals also
        // treats two nulls as equal.
        if(!this.isNewRecord() && !this.getProductItems().isEmpty() && !ObjectUtils.equals(value, getMaxCoursesRedemption())){
            throw new IllegalStateException("Cannot edit max courses redemption since voucher has already been sold.");
        }
        super.setMaxCoursesRedemption(value);
    }

    /**
     * Add a course linked to vouchers sold for this Voucher Product.
     * If Product has already been sold as "Applicable for all courses"
     * then throw IllegalStateException
     *
     * @param course to add
     */
    @Override
    public void addToRedemptionCourses(Course course){
        // Adding is blocked only when a saved product with items has no courses, which means it
        // applies to all courses. A product already limited to courses may gain more.
        if(!this.isNewRecord() && !this.getProductItems().isEmpty() && this.getRedemptionCourses().isEmpty()){
            throw new IllegalStateException("Cannot add courses since voucher without redemption courses has already been sold.");
        }
        super.addToRedemptionCourses(course);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);

        validateMandatoryFields(result);
        validateSKU(result);

        // With no courses the max must be null. With courses the price must be present and not
        // negative, and the max must be at least 1.
        if(this.getRedemptionCourses().isEmpty()){
            if(this.getMaxCoursesRedemption() != null){
                result.addFailure(ValidationFailure
                        .validationFailure(this, "maxCoursesRedemption",
                                "If voucher product is not linked to any course then maxCoursesRedemption should be null."));
            }
        }else{
            if(this.getPriceExTax() == null || this.getPriceExTax().isLessThan(Money.ZERO)){
                result.addFailure(ValidationFailure
                        .validationFailure(this, "priceExTax",
                                "If voucher product is linked course then price should not be null."));
            }
            if(this.getMaxCoursesRedemption() == null){
                result.addFailure(ValidationFailure
                        .validationFailure(this, "maxCoursesRedemption",
                                "If voucher product is linked to course then maxCoursesRedemption should not be null."));
            }else if(this.getMaxCoursesRedemption() < 1){
                result.addFailure(ValidationFailure
                        .validationFailure(this, "maxCoursesRedemption",
                                "If voucher product is linked to course then maxCoursesRedemption should be greater than zero."));
            }
        }

        // A negative price fails even without courses. With courses it fails twice, once above and
        // once here.
        if (this.getPriceExTax() != null && this.getPriceExTax().isLessThan(Money.ZERO)) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    "priceExTax", "Price amount cannot be negative."));
        }
    }

    private void validateMandatoryFields(ValidationResult result){
        if(StringUtils.trimToNull(this.getName()) == null){
            result.addFailure(ValidationFailure
                    .validationFailure(this, "name", "Name cannot be empty."));
        }
        // A null SKU is reported here and again in validateSKU, giving two failures.
        if(this.getSku() == null){
            result.addFailure(ValidationFailure
                    .validationFailure(this, "sku", "SKU cannot be null."));
        }
        if (this.getExpiryDays() == null || this.getExpiryDays() < 1 ) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    "expiryDays", "Expiry days value must be greater then zero."));
        }
    }

    private void validateSKU(ValidationResult result){
        if( StringUtils.trimToNull(this.getSku()) == null){
            result.addFailure(ValidationFailure
                    .validationFailure(this, "sku", "SKU cannot be null."));
        }else if(!this.getSku().matches("^\\w+(\\.\\w+)*$")){
            result.addFailure(ValidationFailure
                    .validationFailure(this, "sku", "SKU must start and end with letters or numbers and can contain full stops."));
        }else if(this.getSku().length() > 10){
            result.addFailure(ValidationFailure
                    .validationFailure(this, "sku", "SKU cannot be greater than 10 characters."));
        }else{
            // The last argument to detectDuplicate is false for a new record and true for a saved
            // one. A non-null result means another product shares this SKU.
            if(this.isNewRecord()){
                if( this.detectDuplicate(new String[]{"sku"}, null, false) != null ){
                    result.addFailure(ValidationFailure
                            .validationFailure(this, "sku", "You must enter a unique SKU."));
                }
            }else{
                //Check for update SKU value
                if(this.detectDuplicate(new String[]{"sku"}, null, true) != null ){
                    result.addFailure(ValidationFailure
                            .validationFailure(this, "sku", "You must enter a unique SKU."));
                }
            }
        }
    }

}
