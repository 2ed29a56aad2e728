package ish.oncourse.cayenne;

import ish.common.types.ProductStatus;
import ish.math.Money;
import ish.oncourse.cayenne.glue._InvoiceLine;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A line of an invoice: a quantity of items at a price each (excluding tax), less a discount each, plus the tax each. The tax each
 * follows the discounted price and the tax rate; the discount each follows the discounts applied to the line.
 */
public class InvoiceLine extends _InvoiceLine {

	private static final long serialVersionUID = 1L;

	/** Sort order of the line of an enrolment. */
	public static final int SORT_ORDER_ENROLMENT = 1;

	public static final String TOTAL_PRICE = "total_price";
	public static final String PRICE = "price";
	public static final String DISCOUNT_APPLIED = "discount_applied";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(TOTAL_PRICE);
		propkeys.add(PRICE);
		propkeys.add(DISCOUNT_APPLIED);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	public Invoice getInvoice() {
		return getInvoice_2();
	}

	private BigDecimal getQuantityOrZero() {
		return getQuantity() == null ? BigDecimal.ZERO : getQuantity();
	}

	private static Money orZero(Money money) {
		return money == null ? Money.ZERO : money;
	}

	private BigDecimal getTaxRate() {
		// A line without a tax counts at rate zero.
		return getTax_2() == null ? BigDecimal.ZERO : getTax_2().getRateOrZero();
	}

	/**
	 * @return the price each with its tax, before the discount
	 */
	public Money getPriceEachIncTax() {
		// For example, a price of 100 at a rate of 0.1 gives 110.
		return orZero(getPriceEachExTax()).multiply(BigDecimal.ONE.add(getTaxRate()));
	}

	/**
	 * @return what is paid for each item: the price less the discount, plus the tax each
	 */
	public Money getFinalPriceEachIncTax() {
		// Reads the stored tax each: a price of 100 with 10 off and 9 tax each gives 99.
		return orZero(getPriceEachExTax()).subtract(orZero(getDiscountEachExTax())).add(orZero(getTaxEach()));
	}

	/**
	 * @return the discount each with its tax
	 */
	public Money getDiscountEachIncTax() {
		// Continuing the example, 110 less 99 gives 11.
		return getPriceEachIncTax().subtract(getFinalPriceEachIncTax());
	}

	/**
	 * Sets the discount each from an amount including tax; the tax each follows.
	 */
	public void setDiscountEachIncTax(Money discountIncTax) {
		// 11 at a rate of 0.1 sets 10 excluding tax; setDiscountEachExTax then sets the tax each
		// to 9.
		setDiscountEachExTax(orZero(discountIncTax).divide(BigDecimal.ONE.add(getTaxRate())));
	}

	public Money getPriceTotalExTax() {
		return orZero(getPriceEachExTax()).multiply(getQuantityOrZero());
	}

	public Money getPriceTotalIncTax() {
		return getPriceEachIncTax().multiply(getQuantityOrZero());
	}

	public Money getDiscountTotalExTax() {
		return orZero(getDiscountEachExTax()).multiply(getQuantityOrZero());
	}

	public Money getDiscountTotalIncTax() {
		return getDiscountEachIncTax().multiply(getQuantityOrZero());
	}

	public Money getTotalTax() {
		return orZero(getTaxEach()).multiply(getQuantityOrZero());
	}

	/**
	 * @return the total of the line excluding tax, after the discount
	 */
	public Money getFinalPriceToPayExTax() {
		return getPriceTotalExTax().subtract(getDiscountTotalExTax());
	}

	/**
	 * @return the total of the line including tax, after the discount
	 */
	public Money getFinalPriceToPayIncTax() {
		return getFinalPriceEachIncTax().multiply(getQuantityOrZero());
	}

	public Money getDiscountedPriceTotalIncTax() {
		return getFinalPriceToPayIncTax();
	}

	@Override
	public void setPriceEachExTax(Money price) {
		super.setPriceEachExTax(price);
		// A chain of setters keeps the figures in line: price, then discount, then tax each, then
		// the invoice owing.
		updateDiscount();
	}

	@Override
	public void setDiscountEachExTax(Money discount) {
		super.setDiscountEachExTax(discount);
		updateTaxEach();
	}

	@Override
	public void setTax(Tax tax) {
		super.setTax(tax);
		updateTaxEach();
	}

	@Override
	public void setQuantity(BigDecimal quantity) {
		super.setQuantity(quantity);
		// The owing changes with the quantity even though no price does.
		updateInvoiceOwing(getInvoice_2());
	}

	@Override
	public void setTaxEach(Money taxEach) {
		super.setTaxEach(taxEach);
		updateInvoiceOwing(getInvoice_2());
	}

	@Override
	public void setInvoice(Invoice invoice) {
		Invoice old = getInvoice_2();
		super.setInvoice(invoice);
		// The invoice the line left is recalculated too, so it stops counting this line.
		if (old != null && !old.equals(invoice)) {
			updateInvoiceOwing(old);
		}
		updateInvoiceOwing(getInvoice_2());
	}

	/**
	 * Sets the tax each to the tax on the discounted price.
	 */
	private void updateTaxEach() {
		// Without a price the tax each is left as it is.
		if (getPriceEachExTax() != null) {
			setTaxEach(getPriceEachExTax().subtract(orZero(getDiscountEachExTax())).multiply(getTaxRate()));
		}
	}

	/**
	 * The amount owing of the invoice follows the line while it is new (saved lines do not change).
	 */
	private void updateInvoiceOwing(Invoice invoice) {
		if (invoice != null && (isNewRecord() || invoice.isNewRecord())) {
			invoice.updateAmountOwing();
		}
	}

	/**
	 * @return every discount tried on this line
	 */
	public List<Discount> getDiscountsAttempted() {
		List<Discount> result = new ArrayList<Discount>();
		for (InvoiceLineDiscount ild : getInvoiceLineDiscounts()) {
			if (ild.getDiscount() != null) {
				result.add(ild.getDiscount());
			}
		}
		return result;
	}

	/**
	 * Returns the discounts that make the discount of this line: either all the discounts that combine with others, or the best
	 * single one that does not, whichever takes more off the price.
	 */
	public List<Discount> getDiscounts() {
		Money price = orZero(getPriceEachExTax());
		List<Discount> combined = new ArrayList<Discount>();
		Money combinedValue = Money.ZERO;
		Discount best = null;
		Money bestValue = Money.ZERO;
		for (Discount discount : getDiscountsAttempted()) {
			// Each discount is valued on the undiscounted price, so combinable discounts add up
			// rather than compound.
			Money value = discount.getDiscountValue(price);
			if (discount.isCombinable()) {
				combined.add(discount);
				combinedValue = combinedValue.add(value);
			} else if (best == null || value.isGreaterThan(bestValue)) {
				best = discount;
				bestValue = value;
			}
		}
		// For example, combinable discounts of 5 and 3 (8 in all) lose to a single 10. On a tie
		// the combined list wins; with no discounts the list is empty.
		if (best != null && (combined.isEmpty() || bestValue.isGreaterThan(combinedValue))) {
			return Collections.singletonList(best);
		}
		return combined;
	}

	/**
	 * @return a note naming the discounts tried but not applied, or null when every discount tried is applied
	 */
	public String getDiscountsDescription() {
		List<Discount> applied = getDiscounts();
		StringBuilder notApplied = new StringBuilder();
		for (Discount discount : getDiscountsAttempted()) {
			if (!applied.contains(discount)) {
				notApplied.append(notApplied.length() == 0 ? "" : ", ").append(discount.getName());
			}
		}
		// Null when every discount tried is applied, including when none was tried.
		return notApplied.length() == 0 ? null : "Not applied, as it cannot be combined with the other discounts: " + notApplied;
	}

	public void addToDiscounts(Discount discount) {
		// A discount already tried is not linked twice.
		if (!getDiscountsAttempted().contains(discount)) {
			InvoiceLineDiscount ild = getObjectContext().newObject(InvoiceLineDiscount.class);
			ild.setDiscount(discount);
			ild.setInvoiceLine(this);
			updateDiscount();
		}
	}

	public void removeFromDiscounts(Discount discount) {
		for (InvoiceLineDiscount ild : getInvoiceLineDiscounts()) {
			if (discount.equals(ild.getDiscount())) {
				removeFromInvoiceLineDiscounts(ild);
				getObjectContext().deleteObjects(ild);
			}
		}
		if (getInvoiceLineDiscounts().isEmpty()) {
			// the last discount is gone, and so is what it took off
			setDiscountEachExTax(Money.ZERO);
		}
		updateDiscount();
	}

	/**
	 * Sets the discount each from the discounts applied, when the line has any; otherwise only the tax each follows the price.
	 */
	private void updateDiscount() {
		// Without discounts the stored discount each stays, and only the tax each is recalculated.
		if (getPriceEachExTax() != null && !getInvoiceLineDiscounts().isEmpty()) {
			Money discount = Money.ZERO;
			for (Discount d : getDiscounts()) {
				discount = discount.add(d.getDiscountValue(getPriceEachExTax()));
			}
			// Combined discounts are capped at the price, so the line never falls below zero
			// before tax.
			if (discount.isGreaterThan(getPriceEachExTax())) {
				discount = getPriceEachExTax();
			}
			setDiscountEachExTax(discount);
		} else {
			updateTaxEach();
		}
	}

	/**
	 * Creates the product item sold by this line (a voucher, a membership or an article) and takes the title, price, tax and account
	 * of the product.
	 */
	public void setProduct(Product product) {
		// A copy is walked because removing an item changes the list. Existing items go first, so
		// the line sells at most one.
		for (ProductItem item : new ArrayList<ProductItem>(getProductItems())) {
			removeFromProductItems(item);
			getObjectContext().deleteObjects(item);
		}
		if (product == null) {
			return;
		}
		ProductItem item;
		if (product instanceof VoucherProduct) {
			item = getObjectContext().newObject(Voucher.class);
		} else if (product instanceof MembershipProduct) {
			item = getObjectContext().newObject(Membership.class);
		} else {
			// Any product other than a voucher or a membership sells an article.
			item = getObjectContext().newObject(Article.class);
		}
		// The product is fetched into the line's context before it is linked.
		item.setProduct((Product) getObjectContext().localObject(product.getObjectId(), null));
		item.setStatus(ProductStatus.ACTIVE);
		item.setInvoiceLine(this);
		setTitle(product.getName());
		if (product.getIncomeAccount() != null) {
			setAccount(item.getProduct().getIncomeAccount());
		}
		if (product.getTax() != null) {
			setTax(item.getProduct().getTax());
		}
		// Set after the tax so the discount and the tax each are recalculated at the new rate.
		setPriceEachExTax(product.getPriceExTax());
		if (item instanceof Membership) {
			((Membership) item).setStartDate(new java.util.Date());
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Computed keys, all including tax, are answered before the stored properties.
		if (TOTAL_PRICE.equals(key)) {
			return getFinalPriceToPayIncTax();
		}
		if (PRICE.equals(key)) {
			return getPriceTotalIncTax();
		}
		if (DISCOUNT_APPLIED.equals(key)) {
			return getDiscountTotalIncTax();
		}
		return super.getValueForKey(key);
	}

	public static Class<?> getDataTypeForKey(String key) {
		// Keeps the types in line with getValueForKey.
		if (TOTAL_PRICE.equals(key) || PRICE.equals(key) || DISCOUNT_APPLIED.equals(key)) {
			return Money.class;
		}
		return _InvoiceLine.getDataTypeForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getQuantity() == null) {
			// A new line defaults to one item with nothing off; setting these runs the setter
			// chain.
			setQuantity(BigDecimal.ONE);
		}
		if (getDiscountEachExTax() == null) {
			setDiscountEachExTax(Money.ZERO);
		}
		if (getSortOrder() == null) {
			setSortOrder(0);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// no check of the invoice: quick enrol validates its lines before it attaches them to the invoice on saving
		if (getTitle() == null || getTitle().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The line must have a title."));
		}
		if (getPriceEachExTax() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, PRICE_EACH_EX_TAX_PROPERTY, "The price must be set."));
		}
		if (getQuantity() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, QUANTITY_PROPERTY, "The quantity must be set."));
		}
	}

	@Override
	public boolean canBeDeletedFromDatabase() {
		// Lines are never deleted from the database, like their invoices.
		return false;
	}
}
