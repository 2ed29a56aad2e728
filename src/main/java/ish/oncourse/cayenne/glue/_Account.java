/*
 * Defines the persistent base of an account record for Apache Cayenne. It holds seven plain
 * attributes, one to-one parent account and fifteen to-many relationships. Every typed accessor
 * first calls prepareForAccess on the attached object context, so an unresolved record or
 * relationship is loaded before the field is read or replaced. Attribute setters then report the
 * old and new value through propertyChanged, and the add methods move objects from another context
 * into this one before storing them. The string-keyed methods send a property name to the matching
 * typed accessor and pass any other name to PersistentObject. With no context attached, every
 * accessor works on the fields alone.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.AccountType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.VoucherProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of Account: a general ledger account, its parent and child accounts, and the records posted to it.
 */
public abstract class _Account extends PersistentObject implements KeyCoding {

	/**
	 * An explicit value keeps the serialized form's version fixed, so the JVM does not compute a
	 * new one when members of the class change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is the only spelling of its property. It is passed to prepareForAccess and
	 * propertyChanged, matched by the key-based methods and collected into _PropertyKeys, so a
	 * change here has to agree with the name the context maps for that property.
	 */
	public static final String ACCOUNT_CODE_PROPERTY = "accountCode";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String ID_PROPERTY = "id";
	public static final String IS_ENABLED_PROPERTY = "isEnabled";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String TYPE_PROPERTY = "type";
	/**
	 * The names from here on are relationships. parentAccount is to-one, and each of the rest is
	 * to-many, backed by one of the list fields below.
	 */
	public static final String PARENT_ACCOUNT_PROPERTY = "parentAccount";
	public static final String CHILD_ACCOUNTS_PROPERTY = "childAccounts";
	public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
	public static final String DEFINED_TUTOR_ROLES_PROPERTY = "definedTutorRoles";
	public static final String INVOICE_LINES_PROPERTY = "invoiceLines";
	public static final String INVOICES_PROPERTY = "invoices";
	public static final String PAYABLE_TAXES_PROPERTY = "payableTaxes";
	public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";
	public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";
	public static final String PAYMENTS_PROPERTY = "payments";
	public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
	public static final String PREPAID_INVOICE_LINES_PROPERTY = "prepaidInvoiceLines";
	public static final String PRODUCTS_PROPERTY = "products";
	public static final String RECEIVABLE_TAXES_PROPERTY = "receivableTaxes";
	public static final String TRANSACTIONS_PROPERTY = "transactions";
	public static final String VOUCHER_PRODUCTS_PROPERTY = "voucherProducts";

	/**
	 * Read-only set of all 23 property names declared above. It is filled once in the static block
	 * and returned by getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps insertion order, so iteration yields the seven attributes first,
		// then parentAccount, then the to-many names, exactly as added below.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(ACCOUNT_CODE_PROPERTY);
		properties.add(CREATED_ON_PROPERTY);
		properties.add(DESCRIPTION_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(IS_ENABLED_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(TYPE_PROPERTY);
		properties.add(PARENT_ACCOUNT_PROPERTY);
		properties.add(CHILD_ACCOUNTS_PROPERTY);
		properties.add(COURSE_CLASSES_PROPERTY);
		properties.add(DEFINED_TUTOR_ROLES_PROPERTY);
		properties.add(INVOICE_LINES_PROPERTY);
		properties.add(INVOICES_PROPERTY);
		properties.add(PAYABLE_TAXES_PROPERTY);
		properties.add(PAYMENT_IN_LINES_PROPERTY);
		properties.add(PAYMENT_OUT_LINES_PROPERTY);
		properties.add(PAYMENTS_PROPERTY);
		properties.add(PAYMENTS_OUT_PROPERTY);
		properties.add(PREPAID_INVOICE_LINES_PROPERTY);
		properties.add(PRODUCTS_PROPERTY);
		properties.add(RECEIVABLE_TAXES_PROPERTY);
		properties.add(TRANSACTIONS_PROPERTY);
		properties.add(VOUCHER_PRODUCTS_PROPERTY);
		// After wrapping, add or remove on the published set throws UnsupportedOperationException.
		// A new name constant appears in getEntityPropertyKeys only if it is also added above this
		// line.
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Attribute fields. While the record is attached, code that reads or writes them directly
	 * instead of through the accessors skips both prepareForAccess and propertyChanged.
	 */
	protected String accountCode;
	protected Date createdOn;
	protected String description;
	protected Long id;
	protected Boolean isEnabled;
	protected Date modifiedOn;
	protected AccountType type;
	/**
	 * The parent is kept inside a ValueHolder rather than as an Account, so the context can leave
	 * it unresolved until getParentAccount asks for it. The getter and setter go through getValue
	 * and setValue and never replace the holder itself.
	 */
	protected ValueHolder parentAccount;
	/**
	 * To-many lists. The getters treat a null list as empty, while the add and remove methods call
	 * the list directly.
	 */
	protected List<Account> childAccounts;
	protected List<CourseClass> courseClasses;
	protected List<DefinedTutorRole> definedTutorRoles;
	protected List<InvoiceLine> invoiceLines;
	protected List<Invoice> invoices;
	protected List<Tax> payableTaxes;
	protected List<PaymentInLine> paymentInLines;
	protected List<PaymentOutLine> paymentOutLines;
	protected List<PaymentIn> payments;
	protected List<PaymentOut> paymentsOut;
	protected List<InvoiceLine> prepaidInvoiceLines;
	protected List<Product> products;
	protected List<Tax> receivableTaxes;
	protected List<AccountTransaction> transactions;
	protected List<VoucherProduct> voucherProducts;

	/**
	 * The false flag marks a plain attribute; the relationship accessors below pass true instead.
	 * The call lets the context resolve this record before the field is returned.
	 */
	public String getAccountCode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ACCOUNT_CODE_PROPERTY, false);
		}
		return accountCode;
	}

	/**
	 * Every attribute setter follows the same order: prepare the record, capture the old value,
	 * assign the new one, then report the change.
	 */
	public void setAccountCode(String accountCode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ACCOUNT_CODE_PROPERTY, false);
		}
		// The old value is captured only after prepareForAccess, so a record that had to be loaded
		// reports its stored value rather than an unresolved field.
		Object oldValue = this.accountCode;
		this.accountCode = accountCode;
		if (objectContext != null) {
			// Passing both the old and the new value lets the context record the change for its
			// next commit. A detached record skips this step, so its change exists only in the
			// field.
			objectContext.propertyChanged(this, ACCOUNT_CODE_PROPERTY, oldValue, accountCode);
		}
	}

	/**
	 * Returns the very Date object held in the field. A caller that mutates it changes this record
	 * without any propertyChanged call.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * The Date reference is stored as passed, not copied.
	 */
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public String getDescription() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		}
		return description;
	}

	public void setDescription(String description) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		}
		Object oldValue = this.description;
		this.description = description;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldValue, description);
		}
	}

	/**
	 * The id is handled as an ordinary attribute, and setId reports its change through
	 * propertyChanged like any other field.
	 */
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	public void setId(Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
	}

	/**
	 * Returns a boxed Boolean, which can be null. Unboxing a null result to boolean throws
	 * NullPointerException.
	 */
	public Boolean getIsEnabled() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_ENABLED_PROPERTY, false);
		}
		return isEnabled;
	}

	public void setIsEnabled(Boolean isEnabled) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_ENABLED_PROPERTY, false);
		}
		Object oldValue = this.isEnabled;
		this.isEnabled = isEnabled;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_ENABLED_PROPERTY, oldValue, isEnabled);
		}
	}

	/**
	 * Nothing in this class fills createdOn or modifiedOn by itself. They change only through
	 * their setters or through setValueForKey.
	 */
	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	/**
	 * Returns the AccountType enum constant, or null when none is set. It is prepared and reported
	 * like the other attributes.
	 */
	public AccountType getType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		return type;
	}

	public void setType(AccountType type) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		Object oldValue = this.type;
		this.type = type;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, type);
		}
	}

	/**
	 * Passing true lets the context resolve the relationship before the holder is read. The cast
	 * assumes the holder contains an Account or null, which setParentAccount gives it for every
	 * value stored through that method.
	 */
	public Account getParentAccount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PARENT_ACCOUNT_PROPERTY, true);
		}
		return (Account) parentAccount.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setParentAccount(Account parentAccount) {
		if (objectContext != null) {
			// A null target skips every check below and goes straight to clearing the holder.
			if (parentAccount != null) {
				// The deleted check runs first, so a deleted record is refused whatever context it
				// belongs to.
				if (parentAccount.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + parentAccount);
				}
				// Only the NEW state is refused across contexts. An already committed object from
				// another context passes and is swapped for this context's instance on the next
				// line.
				if (!getObjectContext().equals(parentAccount.getObjectContext()) && parentAccount.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + parentAccount);
				}
				// localObject looks up the ObjectId in this context, so the holder receives this
				// context's instance of the parent rather than the caller's object.
				parentAccount = (Account) getObjectContext().localObject(parentAccount.getObjectId(), null);
			}
			// This runs only after the checks, so a refused target throws before the relationship
			// is touched.
			objectContext.prepareForAccess(this, PARENT_ACCOUNT_PROPERTY, true);
		}
		// Without a context, the given object is stored unchanged and no checks run.
		this.parentAccount.setValue(parentAccount);
	}

	/**
	 * The copy is taken after prepareForAccess resolves the list, so callers get a fixed snapshot.
	 * With three child accounts it returns a three-element list that does not grow when
	 * addToChildAccounts is called later, and calling add on the returned list throws
	 * UnsupportedOperationException.
	 */
	public List<Account> getChildAccounts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHILD_ACCOUNTS_PROPERTY, true);
		}
		return childAccounts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Account>(childAccounts));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToChildAccounts(Account object) {
		// No duplicate check is made, so the same account can be appended twice through this
		// method. addValueForKey checks contains before calling it.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// Only an object that passed the check reaches localObject, which swaps in this
				// context's instance with the same ObjectId.
				object = (Account) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CHILD_ACCOUNTS_PROPERTY, true);
		}
		// A null object skips both the check and the conversion and is passed to add as null.
		this.childAccounts.add(object);
	}

	/**
	 * Removes the first element equal to the given object. Unlike the add method, the object is
	 * not converted to this context's instance, and an object that is not in the list leaves the
	 * list unchanged.
	 */
	public void removeFromChildAccounts(Account object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHILD_ACCOUNTS_PROPERTY, true);
		}
		this.childAccounts.remove(object);
	}

	/**
	 * Snapshot copy of the course classes, empty when the list is null. Changes go through
	 * addToCourseClasses and removeFromCourseClasses, not through the returned list.
	 */
	public List<CourseClass> getCourseClasses() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
		}
		return courseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClass>(courseClasses));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCourseClasses(CourseClass object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (CourseClass) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
		}
		this.courseClasses.add(object);
	}

	public void removeFromCourseClasses(CourseClass object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
		}
		this.courseClasses.remove(object);
	}

	/**
	 * Same snapshot rule for tutor roles: the result is a copy that cannot be modified.
	 */
	public List<DefinedTutorRole> getDefinedTutorRoles() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLES_PROPERTY, true);
		}
		return definedTutorRoles == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DefinedTutorRole>(definedTutorRoles));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToDefinedTutorRoles(DefinedTutorRole object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (DefinedTutorRole) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLES_PROPERTY, true);
		}
		this.definedTutorRoles.add(object);
	}

	public void removeFromDefinedTutorRoles(DefinedTutorRole object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLES_PROPERTY, true);
		}
		this.definedTutorRoles.remove(object);
	}

	/**
	 * InvoiceLine appears in two relationships, this one and prepaidInvoiceLines. Each has its own
	 * list and property name, so adding a line here does not place it in the other list.
	 */
	public List<InvoiceLine> getInvoiceLines() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
		}
		return invoiceLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<InvoiceLine>(invoiceLines));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToInvoiceLines(InvoiceLine object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (InvoiceLine) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
		}
		this.invoiceLines.add(object);
	}

	public void removeFromInvoiceLines(InvoiceLine object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
		}
		this.invoiceLines.remove(object);
	}

	public List<Invoice> getInvoices() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
		}
		return invoices == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Invoice>(invoices));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToInvoices(Invoice object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Invoice) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
		}
		this.invoices.add(object);
	}

	public void removeFromInvoices(Invoice object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
		}
		this.invoices.remove(object);
	}

	/**
	 * Tax also appears in two relationships, payableTaxes and receivableTaxes. Each keeps its own
	 * list and passes its own name to the context.
	 */
	public List<Tax> getPayableTaxes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYABLE_TAXES_PROPERTY, true);
		}
		return payableTaxes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Tax>(payableTaxes));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPayableTaxes(Tax object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Tax) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYABLE_TAXES_PROPERTY, true);
		}
		this.payableTaxes.add(object);
	}

	public void removeFromPayableTaxes(Tax object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYABLE_TAXES_PROPERTY, true);
		}
		this.payableTaxes.remove(object);
	}

	/**
	 * Payment lines are split by direction: PaymentInLine records live here and PaymentOutLine
	 * records in paymentOutLines, each in a separate list.
	 */
	public List<PaymentInLine> getPaymentInLines() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
		}
		return paymentInLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentInLine>(paymentInLines));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentInLines(PaymentInLine object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentInLine) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
		}
		this.paymentInLines.add(object);
	}

	public void removeFromPaymentInLines(PaymentInLine object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
		}
		this.paymentInLines.remove(object);
	}

	public List<PaymentOutLine> getPaymentOutLines() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		return paymentOutLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOutLine>(paymentOutLines));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentOutLines(PaymentOutLine object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentOutLine) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		this.paymentOutLines.add(object);
	}

	public void removeFromPaymentOutLines(PaymentOutLine object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		this.paymentOutLines.remove(object);
	}

	/**
	 * Holds PaymentIn records under the property name payments, while PaymentOut records are kept
	 * under paymentsOut.
	 */
	public List<PaymentIn> getPayments() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_PROPERTY, true);
		}
		return payments == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentIn>(payments));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPayments(PaymentIn object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentIn) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENTS_PROPERTY, true);
		}
		this.payments.add(object);
	}

	public void removeFromPayments(PaymentIn object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_PROPERTY, true);
		}
		this.payments.remove(object);
	}

	public List<PaymentOut> getPaymentsOut() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		return paymentsOut == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOut>(paymentsOut));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentsOut(PaymentOut object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentOut) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		this.paymentsOut.add(object);
	}

	public void removeFromPaymentsOut(PaymentOut object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		this.paymentsOut.remove(object);
	}

	/**
	 * The second InvoiceLine relationship, kept apart from invoiceLines under its own property
	 * name and list.
	 */
	public List<InvoiceLine> getPrepaidInvoiceLines() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PREPAID_INVOICE_LINES_PROPERTY, true);
		}
		return prepaidInvoiceLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<InvoiceLine>(prepaidInvoiceLines));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPrepaidInvoiceLines(InvoiceLine object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (InvoiceLine) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PREPAID_INVOICE_LINES_PROPERTY, true);
		}
		this.prepaidInvoiceLines.add(object);
	}

	public void removeFromPrepaidInvoiceLines(InvoiceLine object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PREPAID_INVOICE_LINES_PROPERTY, true);
		}
		this.prepaidInvoiceLines.remove(object);
	}

	public List<Product> getProducts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRODUCTS_PROPERTY, true);
		}
		return products == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Product>(products));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToProducts(Product object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Product) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PRODUCTS_PROPERTY, true);
		}
		this.products.add(object);
	}

	public void removeFromProducts(Product object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRODUCTS_PROPERTY, true);
		}
		this.products.remove(object);
	}

	/**
	 * Returns a snapshot of the taxes in the receivable relationship, separate from the list that
	 * getPayableTaxes reads.
	 */
	public List<Tax> getReceivableTaxes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECEIVABLE_TAXES_PROPERTY, true);
		}
		return receivableTaxes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Tax>(receivableTaxes));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToReceivableTaxes(Tax object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Tax) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, RECEIVABLE_TAXES_PROPERTY, true);
		}
		this.receivableTaxes.add(object);
	}

	public void removeFromReceivableTaxes(Tax object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECEIVABLE_TAXES_PROPERTY, true);
		}
		this.receivableTaxes.remove(object);
	}

	/**
	 * Returns the AccountTransaction records linked to this account as a copy, like the other
	 * relationship getters.
	 */
	public List<AccountTransaction> getTransactions() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TRANSACTIONS_PROPERTY, true);
		}
		return transactions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<AccountTransaction>(transactions));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToTransactions(AccountTransaction object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (AccountTransaction) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TRANSACTIONS_PROPERTY, true);
		}
		this.transactions.add(object);
	}

	/**
	 * Changes only this list. The transaction object itself is not deleted by this method.
	 */
	public void removeFromTransactions(AccountTransaction object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TRANSACTIONS_PROPERTY, true);
		}
		this.transactions.remove(object);
	}

	public List<VoucherProduct> getVoucherProducts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VOUCHER_PRODUCTS_PROPERTY, true);
		}
		return voucherProducts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<VoucherProduct>(voucherProducts));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToVoucherProducts(VoucherProduct object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (VoucherProduct) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, VOUCHER_PRODUCTS_PROPERTY, true);
		}
		this.voucherProducts.add(object);
	}

	public void removeFromVoucherProducts(VoucherProduct object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VOUCHER_PRODUCTS_PROPERTY, true);
		}
		this.voucherProducts.remove(object);
	}

	/**
	 * Returns the shared read-only set, not a copy, so every call yields the same instance.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Each test puts the constant first, so a null key matches nothing here and falls through
		// to PersistentObject.
		if (ACCOUNT_CODE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DESCRIPTION_PROPERTY.equals(key)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (IS_ENABLED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (TYPE_PROPERTY.equals(key)) {
			return AccountType.class;
		}
		// parentAccount and childAccounts both report Account.class, so this method alone cannot
		// tell a to-one key from a to-many one.
		if (PARENT_ACCOUNT_PROPERTY.equals(key)) {
			return Account.class;
		}
		if (CHILD_ACCOUNTS_PROPERTY.equals(key)) {
			return Account.class;
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			return CourseClass.class;
		}
		if (DEFINED_TUTOR_ROLES_PROPERTY.equals(key)) {
			return DefinedTutorRole.class;
		}
		if (INVOICE_LINES_PROPERTY.equals(key)) {
			return InvoiceLine.class;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			return Invoice.class;
		}
		if (PAYABLE_TAXES_PROPERTY.equals(key)) {
			return Tax.class;
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			return PaymentInLine.class;
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			return PaymentOutLine.class;
		}
		if (PAYMENTS_PROPERTY.equals(key)) {
			return PaymentIn.class;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			return PaymentOut.class;
		}
		if (PREPAID_INVOICE_LINES_PROPERTY.equals(key)) {
			return InvoiceLine.class;
		}
		if (PRODUCTS_PROPERTY.equals(key)) {
			return Product.class;
		}
		if (RECEIVABLE_TAXES_PROPERTY.equals(key)) {
			return Tax.class;
		}
		if (TRANSACTIONS_PROPERTY.equals(key)) {
			return AccountTransaction.class;
		}
		if (VOUCHER_PRODUCTS_PROPERTY.equals(key)) {
			return VoucherProduct.class;
		}
		// Any name not declared in this class is resolved by the superclass.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored before any lookup, so nothing is read or changed.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// The comparison runs only when both values are non-null. One null and one non-null value
		// always count as a change.
		if (value != null && oldValue != null) {
			// BigDecimal is compared with compareTo rather than equals, so scale is ignored. A new
			// value of 1.50 against an old value of 1.5 gives compareTo 0, and the set is skipped,
			// even though equals would report the two as different.
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			return;
		}
		// Only the seven attributes and parentAccount are dispatched in this method. A to-many key
		// matches none of the branches below and goes to the superclass.
		if (ACCOUNT_CODE_PROPERTY.equals(key)) {
			setAccountCode((String) value);
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (DESCRIPTION_PROPERTY.equals(key)) {
			setDescription((String) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (IS_ENABLED_PROPERTY.equals(key)) {
			setIsEnabled((Boolean) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (TYPE_PROPERTY.equals(key)) {
			setType((AccountType) value);
			return;
		}
		// Routing the value through setParentAccount applies its deleted and cross-context checks
		// to key-based writes as well. A value that is not an Account throws ClassCastException at
		// the cast.
		if (PARENT_ACCOUNT_PROPERTY.equals(key)) {
			setParentAccount((Account) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if (ACCOUNT_CODE_PROPERTY.equals(key)) {
			return getAccountCode();
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DESCRIPTION_PROPERTY.equals(key)) {
			return getDescription();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (IS_ENABLED_PROPERTY.equals(key)) {
			return getIsEnabled();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (TYPE_PROPERTY.equals(key)) {
			return getType();
		}
		if (PARENT_ACCOUNT_PROPERTY.equals(key)) {
			return getParentAccount();
		}
		if (CHILD_ACCOUNTS_PROPERTY.equals(key)) {
			return getChildAccounts();
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			return getCourseClasses();
		}
		if (DEFINED_TUTOR_ROLES_PROPERTY.equals(key)) {
			return getDefinedTutorRoles();
		}
		if (INVOICE_LINES_PROPERTY.equals(key)) {
			return getInvoiceLines();
		}
		if (INVOICES_PROPERTY.equals(key)) {
			return getInvoices();
		}
		if (PAYABLE_TAXES_PROPERTY.equals(key)) {
			return getPayableTaxes();
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			return getPaymentInLines();
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			return getPaymentOutLines();
		}
		if (PAYMENTS_PROPERTY.equals(key)) {
			return getPayments();
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			return getPaymentsOut();
		}
		if (PREPAID_INVOICE_LINES_PROPERTY.equals(key)) {
			return getPrepaidInvoiceLines();
		}
		if (PRODUCTS_PROPERTY.equals(key)) {
			return getProducts();
		}
		if (RECEIVABLE_TAXES_PROPERTY.equals(key)) {
			return getReceivableTaxes();
		}
		if (TRANSACTIONS_PROPERTY.equals(key)) {
			return getTransactions();
		}
		if (VOUCHER_PRODUCTS_PROPERTY.equals(key)) {
			return getVoucherProducts();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (CHILD_ACCOUNTS_PROPERTY.equals(key)) {
			// contains runs on the copy returned by the getter, after prepareForAccess has
			// resolved the relationship. The value is tested as passed in, before any conversion
			// to this context's instance.
			if (!getChildAccounts().contains(value)) {
				addToChildAccounts((Account) value);
			}
			return;
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			if (!getCourseClasses().contains(value)) {
				addToCourseClasses((CourseClass) value);
			}
			return;
		}
		if (DEFINED_TUTOR_ROLES_PROPERTY.equals(key)) {
			if (!getDefinedTutorRoles().contains(value)) {
				addToDefinedTutorRoles((DefinedTutorRole) value);
			}
			return;
		}
		if (INVOICE_LINES_PROPERTY.equals(key)) {
			if (!getInvoiceLines().contains(value)) {
				addToInvoiceLines((InvoiceLine) value);
			}
			return;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			if (!getInvoices().contains(value)) {
				addToInvoices((Invoice) value);
			}
			return;
		}
		if (PAYABLE_TAXES_PROPERTY.equals(key)) {
			if (!getPayableTaxes().contains(value)) {
				addToPayableTaxes((Tax) value);
			}
			return;
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			if (!getPaymentInLines().contains(value)) {
				addToPaymentInLines((PaymentInLine) value);
			}
			return;
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			if (!getPaymentOutLines().contains(value)) {
				addToPaymentOutLines((PaymentOutLine) value);
			}
			return;
		}
		if (PAYMENTS_PROPERTY.equals(key)) {
			if (!getPayments().contains(value)) {
				addToPayments((PaymentIn) value);
			}
			return;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			if (!getPaymentsOut().contains(value)) {
				addToPaymentsOut((PaymentOut) value);
			}
			return;
		}
		if (PREPAID_INVOICE_LINES_PROPERTY.equals(key)) {
			if (!getPrepaidInvoiceLines().contains(value)) {
				addToPrepaidInvoiceLines((InvoiceLine) value);
			}
			return;
		}
		if (PRODUCTS_PROPERTY.equals(key)) {
			if (!getProducts().contains(value)) {
				addToProducts((Product) value);
			}
			return;
		}
		if (RECEIVABLE_TAXES_PROPERTY.equals(key)) {
			if (!getReceivableTaxes().contains(value)) {
				addToReceivableTaxes((Tax) value);
			}
			return;
		}
		if (TRANSACTIONS_PROPERTY.equals(key)) {
			if (!getTransactions().contains(value)) {
				addToTransactions((AccountTransaction) value);
			}
			return;
		}
		if (VOUCHER_PRODUCTS_PROPERTY.equals(key)) {
			if (!getVoucherProducts().contains(value)) {
				addToVoucherProducts((VoucherProduct) value);
			}
			return;
		}
		// A key that is not a to-many relationship of this class, including parentAccount and
		// every attribute, is handed to the superclass.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (CHILD_ACCOUNTS_PROPERTY.equals(key)) {
			removeFromChildAccounts((Account) value);
			return;
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			removeFromCourseClasses((CourseClass) value);
			return;
		}
		if (DEFINED_TUTOR_ROLES_PROPERTY.equals(key)) {
			removeFromDefinedTutorRoles((DefinedTutorRole) value);
			return;
		}
		if (INVOICE_LINES_PROPERTY.equals(key)) {
			removeFromInvoiceLines((InvoiceLine) value);
			return;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			removeFromInvoices((Invoice) value);
			return;
		}
		if (PAYABLE_TAXES_PROPERTY.equals(key)) {
			removeFromPayableTaxes((Tax) value);
			return;
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			removeFromPaymentInLines((PaymentInLine) value);
			return;
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			removeFromPaymentOutLines((PaymentOutLine) value);
			return;
		}
		if (PAYMENTS_PROPERTY.equals(key)) {
			removeFromPayments((PaymentIn) value);
			return;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			removeFromPaymentsOut((PaymentOut) value);
			return;
		}
		if (PREPAID_INVOICE_LINES_PROPERTY.equals(key)) {
			removeFromPrepaidInvoiceLines((InvoiceLine) value);
			return;
		}
		if (PRODUCTS_PROPERTY.equals(key)) {
			removeFromProducts((Product) value);
			return;
		}
		if (RECEIVABLE_TAXES_PROPERTY.equals(key)) {
			removeFromReceivableTaxes((Tax) value);
			return;
		}
		if (TRANSACTIONS_PROPERTY.equals(key)) {
			removeFromTransactions((AccountTransaction) value);
			return;
		}
		if (VOUCHER_PRODUCTS_PROPERTY.equals(key)) {
			removeFromVoucherProducts((VoucherProduct) value);
			return;
		}
		// An unmatched key, including parentAccount and every attribute, is handed to the
		// superclass.
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
