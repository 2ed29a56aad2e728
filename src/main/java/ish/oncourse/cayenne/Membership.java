package ish.oncourse.cayenne;

import ish.common.types.ExpiryType;
import ish.common.types.ProductStatus;
import ish.common.types.ProductType;
import ish.oncourse.cayenne.glue._Membership;

import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;

/**
 * A membership sold to a contact. It runs from its start until its expiry date; a lifetime membership does not expire.
 */
public class Membership extends _Membership {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * Transient: the start chosen when the membership is sold. Stored memberships start when they were sold.
	 */
	private transient Date startDate;

	public Date getStartDate() {
		// Without a chosen start, a stored membership starts at its creation time.
		return startDate != null ? startDate : getCreatedOn();
	}

	/**
	 * Sets the start; the expiry date follows from the expiry days of the product.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		MembershipProduct product = getProduct() instanceof MembershipProduct ? (MembershipProduct) getProduct() : null;
		// Expiry is start plus the product's days, e.g. a start plus 365 days. When the start or
		// the day count is missing, the expiry date is left as it was.
		if (startDate != null && product != null && ExpiryType.DAYS.equals(product.getExpiryType()) && product.getExpiryDays() != null) {
			setExpiryDate(DateUtils.addDays(startDate, product.getExpiryDays()));
		} else if (product != null && ExpiryType.LIFETIME.equals(product.getExpiryType())) {
			setExpiryDate(null);
		}
	}

	/**
	 * @return true when the membership is active and not expired
	 */
	public boolean isActive() {
		// Not active at the exact moment of expiry, because after() is strict.
		return ProductStatus.ACTIVE.equals(getStatus()) && (getExpiryDate() == null || getExpiryDate().after(new Date()));
	}

	/**
	 * @return true when the periods of the two memberships overlap; a missing expiry date runs for ever
	 */
	public boolean overlapsWithOtherMembership(Membership other) {
		Date start = getStartDate();
		Date otherStart = other.getStartDate();
		// With strict before(), one membership expiring at the same instant the other starts still
		// counts as an overlap. A missing start never rules out an overlap.
		boolean endsBeforeOther = getExpiryDate() != null && otherStart != null && getExpiryDate().before(otherStart);
		boolean otherEndsBefore = other.getExpiryDate() != null && start != null && other.getExpiryDate().before(start);
		return !endsBeforeOther && !otherEndsBefore;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Keeps a type already set.
		if (getType() == null) {
			setType(ProductType.MEMBERSHIP.getDatabaseValue());
		}
	}
}
