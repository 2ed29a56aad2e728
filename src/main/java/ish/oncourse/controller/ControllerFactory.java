/*
 * Opens the edit controller for a record or for a new record of an entity class. Each public
 * overload passes into one of two five-argument methods. These settle the editing context: the
 * given one, a child of it, or a new dedicated one. They then bring the record into that context
 * or create a new one, and editorFor picks and constructs the editor. editorClassFor maps an
 * entity class to an editor class: people first, then the EDITORS table. editorFor refines that
 * choice for class costs and tags, and builds the editor by reflection.
 */
package ish.oncourse.controller;

import ish.common.types.ClassCostFlowType;
import ish.common.types.NodeSpecialType;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.classcost.DiscountClassCostEditController;
import ish.oncourse.controller.classcost.ExpenseClassCostEditController;
import ish.oncourse.controller.classcost.FeeIncomeClassCostEditController;
import ish.oncourse.controller.classcost.IncomeClassCostEditController;
import ish.oncourse.controller.classcost.WagesClassCostEditController;
import ish.oncourse.controller.entity.AccountEditController;
import ish.oncourse.controller.entity.AttachmentInfoEditController;
import ish.oncourse.controller.entity.CertificateEditController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ConcessionTypeEditController;
import ish.oncourse.controller.entity.ContactEditController;
import ish.oncourse.controller.entity.CorporatePassEditController;
import ish.oncourse.controller.entity.CourseEditController;
import ish.oncourse.controller.entity.DefinedTutorRoleEditController;
import ish.oncourse.controller.entity.DiscountEditController;
import ish.oncourse.controller.entity.DiscountMembershipEditController;
import ish.oncourse.controller.entity.EnrolmentEditController;
import ish.oncourse.controller.entity.ExportTemplateEditController;
import ish.oncourse.controller.entity.InvoiceEditController;
import ish.oncourse.controller.entity.InvoiceLineEditController;
import ish.oncourse.controller.entity.MailingListEditController;
import ish.oncourse.controller.entity.MessagePersonEditController;
import ish.oncourse.controller.entity.ModuleEditController;
import ish.oncourse.controller.entity.OutcomeEditController;
import ish.oncourse.controller.entity.PayRateEditController;
import ish.oncourse.controller.entity.PaymentInEditController;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.controller.entity.ProductEditController;
import ish.oncourse.controller.entity.QualificationEditController;
import ish.oncourse.controller.entity.ReportEditController;
import ish.oncourse.controller.entity.RoomEditController;
import ish.oncourse.controller.entity.SiteEditController;
import ish.oncourse.controller.entity.StudentConcessionEditController;
import ish.oncourse.controller.entity.TagGroupsEditController;
import ish.oncourse.controller.entity.TaxEditController;
import ish.oncourse.controller.entity.TrainingPackageEditController;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.entity.UserEditController;
import ish.oncourse.controller.entity.VoucherEditController;
import ish.oncourse.controller.entity.VoucherProductEditController;
import ish.oncourse.controller.entity.WaitingListEditController;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.oncourse.controller.preference.ACLRoleEditController;
import ish.oncourse.controller.preference.ContactRelationTypeEditController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates the edit controller of a record, choosing the editor by the record's entity.
 * <p>
 * Without a context the record is edited in a new dedicated context. With a context it is edited in that context, or
 * in a child context of it when asked, so the edits reach the given context only when the editor is saved.
 */
public final class ControllerFactory {

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private ControllerFactory() {
	}

	/** Opens the editor of the record in a new dedicated context. */
	public static EditController<?> createEditController(PersistentObjectI record, ViewController parent, boolean isModal) {
		// With no context given, each call takes a fresh dedicated context from ContextManager, so
		// editors opened this way never see each other's unsaved changes.
		return createEditController(record, parent, isModal, ContextManager.getNewDedicatedContext());
	}

	/** Opens the editor of a new record of the class in a new dedicated context. */
	public static EditController<?> createEditController(Class<? extends PersistentObjectI> entityClass, ViewController parent,
			boolean isModal) {
		return createEditController(entityClass, parent, isModal, ContextManager.getNewDedicatedContext());
	}

	/** Opens the editor of the record in the given context. */
	public static EditController<?> createEditController(PersistentObjectI record, ViewController parent, boolean isModal,
			CayenneContext context) {
		// The four-argument overloads edit directly in the given context, passing inChildContext
		// as false.
		return createEditController(record, parent, isModal, context, false);
	}

	/** Opens the editor of a new record of the class in the given context. */
	public static EditController<?> createEditController(Class<? extends PersistentObjectI> entityClass, ViewController parent,
			boolean isModal, CayenneContext context) {
		return createEditController(entityClass, parent, isModal, context, false);
	}

	/**
	 * Opens the editor of the record in the given context, or in a child context of it.
	 * 
	 * @return the editor, or null when no editor exists for the record's entity
	 */
	public static EditController<?> createEditController(PersistentObjectI record, ViewController parent, boolean isModal,
			CayenneContext context, boolean inChildContext) {
		// Each call with inChildContext set creates its own child context, so two editors opened
		// this way on the same parent context do not share edits.
		CayenneContext editContext = inChildContext ? context.createChildContext() : context;
		// When the record already lives in the edit context the same instance is edited, which
		// keeps a new unsaved record; otherwise the editor gets that context's copy of it.
		PersistentObjectI local = record.getObjectContext() == editContext ? record : editContext.localObject(record);
		return editorFor(local, parent, isModal, editContext);
	}

	/**
	 * Opens the editor of a new record of the class in the given context, or in a child context of it.
	 * 
	 * @return the editor, or null when no editor exists for the entity
	 */
	public static EditController<?> createEditController(Class<? extends PersistentObjectI> entityClass, ViewController parent,
			boolean isModal, CayenneContext context, boolean inChildContext) {
		// Checking for an editor before newObject keeps an entity without an editor from leaving a
		// stray new object registered in the context.
		if (editorClassFor(entityClass) == null) {
			return null;
		}
		CayenneContext editContext = inChildContext ? context.createChildContext() : context;
		// The new record is registered in editContext, the same context the editor receives, so
		// EditController accepts it without a context check.
		return editorFor(editContext.newObject(entityClass), parent, isModal, editContext);
	}

	/**
	 * @return the class of the editor of the entity, or null when there is none
	 */
	public static Class<? extends EditController<?>> editorClassFor(Class<?> entityClass) {
		// Students and tutors, like contacts, resolve to the contact editor before the table is
		// searched.
		if (Student.class.isAssignableFrom(entityClass) || Tutor.class.isAssignableFrom(entityClass)
				|| Contact.class.isAssignableFrom(entityClass)) {
			return ContactEditController.class;
		}
		// The table is scanned in order and the first entry whose class is the entity class or a
		// supertype of it wins. A class matching no entry falls through to null.
		for (Object[] entry : EDITORS) {
			if (((Class<?>) entry[0]).isAssignableFrom(entityClass)) {
				// The cast holds because the second element of every entry is an editor class.
				@SuppressWarnings("unchecked")
				Class<? extends EditController<?>> editor = (Class<? extends EditController<?>>) entry[1];
				return editor;
			}
		}
		return null;
	}

	/**
	 * Entities with one editor, in lookup order (subclasses before their superclasses). Budget items are opened in the
	 * editor of their kind, and the tags under the mailing-list node in the mailing-list editor.
	 */
	private static final Object[][] EDITORS = { { Account.class, AccountEditController.class },
			{ ACLRole.class, ACLRoleEditController.class }, { AttachmentInfo.class, AttachmentInfoEditController.class },
			{ Certificate.class, CertificateEditController.class }, { ClassCost.class, ExpenseClassCostEditController.class },
			{ ConcessionType.class, ConcessionTypeEditController.class },
			{ ContactRelationType.class, ContactRelationTypeEditController.class },
			{ CorporatePass.class, CorporatePassEditController.class }, { Course.class, CourseEditController.class },
			{ CourseClass.class, ClassEditController.class }, { CourseClassTutor.class, TutorRoleEditController.class },
			{ DefinedTutorRole.class, DefinedTutorRoleEditController.class }, { Discount.class, DiscountEditController.class },
			{ DiscountMembership.class, DiscountMembershipEditController.class },
			{ Enrolment.class, EnrolmentEditController.class }, { ExportTemplate.class, ExportTemplateEditController.class },
			{ Invoice.class, InvoiceEditController.class }, { InvoiceLine.class, InvoiceLineEditController.class },
			{ MessagePerson.class, MessagePersonEditController.class }, { Module.class, ModuleEditController.class },
			{ Outcome.class, OutcomeEditController.class }, { PaymentIn.class, PaymentInEditController.class },
			{ PaymentOut.class, PaymentOutEditController.class },
			{ PayRate.class, PayRateEditController.class }, { Payslip.class, PayslipEditController.class },
			{ VoucherProduct.class, VoucherProductEditController.class }, { MembershipProduct.class, ProductEditController.class },
			{ Product.class, ProductEditController.class }, { Qualification.class, QualificationEditController.class },
			{ Report.class, ReportEditController.class }, { Room.class, RoomEditController.class },
			{ Site.class, SiteEditController.class }, { StudentConcession.class, StudentConcessionEditController.class },
			{ SystemUser.class, UserEditController.class }, { Tag.class, TagGroupsEditController.class },
			{ Tax.class, TaxEditController.class }, { TrainingPackage.class, TrainingPackageEditController.class },
			{ UnavailableRule.class, UnavailableRuleEditController.class }, { Voucher.class, VoucherEditController.class },
			{ WaitingList.class, WaitingListEditController.class } };

	/**
	 * Receives a record already living in c. The table's choice is only a default that the
	 * branches below may replace.
	 */
	private static EditController<?> editorFor(PersistentObjectI record, ViewController parent, boolean isModal, CayenneContext c) {
		Class<? extends EditController<?>> editor = editorClassFor(record.getClass());
		PersistentObjectI edited = record;
		// Students and tutors are edited through their contact: the editor class stays the contact
		// editor, but the object handed to its constructor changes.
		if (record instanceof Student) {
			edited = ((Student) record).getContact();
		} else if (record instanceof Tutor) {
			edited = ((Tutor) record).getContact();
		} else if (record instanceof ClassCost) {
			// A class cost starts with the expense editor from the table. Any flow type not tested
			// below, including null, keeps it, because the constants are on the left of equals.
			ClassCost cost = (ClassCost) record;
			if (ClassCostFlowType.WAGES.equals(cost.getFlowType())) {
				editor = WagesClassCostEditController.class;
			} else if (ClassCostFlowType.DISCOUNT.equals(cost.getFlowType())) {
				editor = DiscountClassCostEditController.class;
			} else if (ClassCostFlowType.INCOME.equals(cost.getFlowType())) {
				// Only an invoiceToStudent of exactly TRUE gives the fee-income editor; false or
				// null give the plain income editor.
				editor = Boolean.TRUE.equals(cost.getInvoiceToStudent()) ? FeeIncomeClassCostEditController.class
						: IncomeClassCostEditController.class;
			}
		} else if (record instanceof Tag) {
			// Only a tag whose direct parent is the mailing-lists node gets the mailing-list
			// editor. A root tag (null parent) and a tag nested further down keep the tag-groups
			// editor.
			Tag parentTag = ((Tag) record).getParentTag();
			if (parentTag != null && NodeSpecialType.MAILING_LISTS.equals(parentTag.getSpecialType())) {
				editor = MailingListEditController.class;
			}
		}
		// Null here means the record's class matched nothing in editorClassFor.
		if (editor == null) {
			return null;
		}
		// every editor has the designated constructor (parent, context, record, isModal)
		for (Constructor<?> constructor : editor.getConstructors()) {
			// A constructor fits when its first two parameter types are exactly ViewController and
			// CayenneContext and its third accepts the edited object. Its fourth may be either
			// Boolean or boolean, since the isModal argument is boxed and unboxed as needed. For a
			// student, the third parameter must accept the Contact rather than the Student. A null
			// contact matches no constructor and ends at the exception below.
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length == 4 && types[0] == ViewController.class && types[1] == CayenneContext.class
					&& types[2].isInstance(edited) && (types[3] == Boolean.class || types[3] == boolean.class)) {
				try {
					// The first fitting public constructor is used. The arguments go in the order
					// the designated constructor takes them: parent, context, object, modal flag.
					return (EditController<?>) constructor.newInstance(parent, c, edited, isModal);
				} catch (InvocationTargetException e) {
					// Runtime exceptions thrown by the constructor itself, such as
					// EditController's NullPointerException or IllegalStateException, reach the
					// caller unwrapped. Checked exceptions and errors are wrapped in an
					// IllegalStateException.
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(
							e.getCause());
				} catch (ReflectiveOperationException e) {
					// Catches reflective failures of the call itself, such as an abstract editor
					// class or an inaccessible constructor.
					throw new IllegalStateException(e);
				}
			}
		}
		// Reached when no public constructor of the chosen editor takes the edited object as its
		// third parameter.
		throw new IllegalStateException(editor.getName() + " has no constructor for " + edited);
	}
}
