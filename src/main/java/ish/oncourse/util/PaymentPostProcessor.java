package ish.oncourse.util;

import ish.common.types.EnrolmentStatus;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.controller.ViewController;

import java.util.List;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.ObjectIdQuery;
import org.apache.log4j.Logger;

/**
 * Completes a saved payment. A payment by credit card is handed to the server's card processing (status QUEUED)
 * and its outcome awaited; any other payment succeeds at once. Once the payment succeeded or failed, the
 * enrolments it pays become active or failed, the amounts owing of its invoices are brought up to date, and the
 * changes are committed.
 */
public class PaymentPostProcessor {

	private static final Logger logger = Logger.getLogger(PaymentPostProcessor.class);

	/** how long the outcome of a card payment is awaited */
	private static final long WAIT_MILLIS = 60 * 1000L;

	/** how often the payment is read again meanwhile */
	private static final long POLL_MILLIS = 2000L;

	private final ViewController controller;
	private PaymentInterface payment;
	private final List<Enrolment> enrolments;

	/**
	 * @param controller the window the payment was made in; it tells the user of a payment that failed or is not
	 *            finished
	 * @param payment the saved payment (in or out)
	 * @param enrolments the enrolments the payment pays, or null
	 */
	public PaymentPostProcessor(ViewController controller, PaymentInterface payment, List<Enrolment> enrolments) {
		this.controller = controller;
		this.payment = payment;
		this.enrolments = enrolments;
	}

	/**
	 * @return true if the payment reached its final state (succeeded or failed) and the changes were committed;
	 *         false if the card processing did not finish in time (it goes on on the server)
	 */
	public Boolean process() {
		ObjectContext context = payment.getObjectContext();
		// Only a payment without a status or with status NEW gets its first status and is
		// committed. A payment already QUEUED or final is only awaited, so calling process again
		// does not queue it a second time.
		if (payment.getStatus() == null || PaymentStatus.NEW.equals(payment.getStatus())) {
			setStatus(PaymentType.CREDIT_CARD.equals(payment.getType()) ? PaymentStatus.QUEUED : PaymentStatus.SUCCESS);
			// The commit makes QUEUED visible to the server's card processing, whose result the
			// loop below reads back.
			context.commitChanges();
		}
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		// The status is read again every POLL_MILLIS until it is final or WAIT_MILLIS is over.
		// That is at most about 60000 / 2000 = 30 reads.
		while (!PaymentStatus.isFinalState(payment.getStatus()) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early. If the status is not final yet, the payment is
				// then reported as still being processed.
				break;
			}
			// CACHE_REFRESH fetches the row again instead of returning the cached object, so a
			// status committed elsewhere shows up. The field is replaced by the fetched object.
			payment = (PaymentInterface) Cayenne.objectForQuery(context, new ObjectIdQuery(payment.getObjectId(), false, ObjectIdQuery.CACHE_REFRESH));
		}
		if (!PaymentStatus.isFinalState(payment.getStatus())) {
			logger.warn("the payment " + payment.getObjectId() + " is still " + payment.getStatus());
			controller.getFrame().createModalDialog("The payment is still being processed. Its outcome will show in the payment lists.");
			return false;
		}

		boolean success = PaymentStatus.SUCCESS.equals(payment.getStatus());
		if (enrolments != null) {
			for (Enrolment e : enrolments) {
				// localObject gives the copy of the enrolment in the payment's context, so the
				// commit below saves the new status.
				Enrolment enrolment = (Enrolment) context.localObject(e);
				// Only enrolments with no status, or with a legit status short of SUCCESS, change.
				// Enrolments that succeeded or are outside STATUSES_LEGIT keep their status.
				if (enrolment.getStatus() == null || (EnrolmentStatus.STATUSES_LEGIT.contains(enrolment.getStatus()) && !EnrolmentStatus.SUCCESS.equals(enrolment.getStatus()))) {
					enrolment.setStatus(success ? EnrolmentStatus.SUCCESS : EnrolmentStatus.FAILED);
				}
			}
		}
		// Every payment that is not a PaymentIn is cast to PaymentOut.
		if (payment instanceof PaymentIn) {
			for (PaymentInLine line : ((PaymentIn) payment).getPaymentInLines()) {
				line.getInvoice().updateAmountOwing();
			}
		} else {
			for (PaymentOutLine line : ((PaymentOut) payment).getPaymentOutLines()) {
				line.getInvoice().updateAmountOwing();
			}
		}
		context.commitChanges();
		if (!success) {
			controller.getFrame().createModalDialog("The payment failed." + (enrolments == null || enrolments.isEmpty() ? "" : " The enrolments it paid for failed too."));
		}
		return true;
	}

	/**
	 * As in process, any payment that is not a PaymentIn is taken as a PaymentOut.
	 */
	private void setStatus(PaymentStatus status) {
		if (payment instanceof PaymentIn) {
			((PaymentIn) payment).setStatus(status);
		} else {
			((PaymentOut) payment).setStatus(status);
		}
	}
}
