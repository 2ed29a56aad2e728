/*
 * Drives the list view of course classes, with traineeship courses excluded by the base filter. It
 * builds the table columns, the preset date-based searches, the find properties, the quick search
 * and the cog menu of bulk actions on highlighted rows. Most cog actions hand this controller to a
 * dedicated dialog controller. Cancellation and duplication are public methods that do their work
 * here. Each runs inside a foxtrot job on a fresh dedicated Cayenne context and commits once at
 * the end. Deleting a class refreshes every open session list, and adding a class is refused while
 * no course exists.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.KeyCode;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.MassEditAction;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.oncourse.util.export.avetmiss6.Avetmiss6Controller;
import ish.oncourse.util.export.avetmiss7.Avetmiss7Controller;
import ish.persistence.CommonExpressionFactory;
import ish.util.AccountUtil;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.StyleManager;
import ish.view.components.ProgressComponent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationException;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

public class ClassListController extends TaggableListController<CourseClass> {
	protected static final Logger logger = Logger
			.getLogger(ClassListController.class);

	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> cogItems = new ArrayList<JMenuItem>();

		CogItem cogItem;
		// Computed once per menu build, so enabled states and label counts reflect the highlight
		// at that moment. For example, with 3 rows highlighted every count-based item is enabled
		// except Cancel class, which needs exactly 1.
		int count = highlightedRecordsCount();

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				specialMassMessageStudents();
			}
		}, null);
		cogItem.setEnabled(count > 0);
		// Pluralises only above one: a count of 0 or 1 gives "class", and 2 gives "classes".
		cogItem.setText("Send message to students from " + count + " class"
				+ (count <= 1 ? "" : "es"));
		cogItems.add(cogItem);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				specialMassMessageTutors();
			}
		}, null);
		cogItem.setEnabled(count > 0);
		cogItem.setText("Send message to tutors from " + count + " class"
				+ (count <= 1 ? "" : "es"));
		cogItems.add(cogItem);

		// Null entries sit between groups of items; the wiring loop at the end skips them.
		cogItems.add(null);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				specialDuplicate();
			}
		}, KeyCode.SPECIAL_DUPLICATE);
		cogItem.setEnabled(count > 0);
		// Same plural rule, written as count > 1.
		cogItem.setText("Duplicate " + count + " class" + (count > 1 ? "es" : ""));
		cogItems.add(cogItem);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				specialCancel();
			}
		}, KeyCode.SPECIAL_CLASS_CANCEL);
		// Enabled only for exactly one row because cancelClasses works on the first highlighted
		// class alone.
		cogItem.setEnabled(count == 1);
		cogItem.setText("Cancel class");
		cogItems.add(cogItem);

		cogItems.add(null);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				exportAvetmiss6();
			}
		}, KeyCode.SPECIAL_EXPORT_XML);
		cogItem.setEnabled(count > 0);
		cogItem.setText("AVETMISS 6.1 export");
		cogItems.add(cogItem);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				exportAvetmiss7();
			}
		}, KeyCode.SPECIAL_EXPORT_XML);
		cogItem.setEnabled(count > 0);
		cogItem.setText("AVETMISS 7 export");
		cogItems.add(cogItem);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				specialCertificate();
			}
		}, KeyCode.SPECIAL_CERTIFICATE);
		cogItem.setEnabled(count > 0);
		cogItem.setText("Create certificates");
		cogItems.add(cogItem);
		cogItems.add(null);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				generatePayslips();
			}
		}, null);
		cogItem.setEnabled(count > 0);
		// Here the test is count != 1, so 0 reads "0 classes..." while 1 reads "1 class...".
		cogItem.setText("Generate tutor pay for " + count + " class" + (count != 1 ? "es" : "") + "...");
		cogItems.add(cogItem);
		cogItems.add(null);

		// Mass edit actions come from CourseClass for the current highlight and are appended after
		// the fixed items.
		for (MassEditAction<CourseClass> mea : CourseClass.getMassEditActions(highlightedRecords())) {
			JMenuItem item = new JMenuItem(mea);
			item.setFont(StyleManager.LabelFont);
			cogItems.add(item);
		}

		// Each non-null item's action is named after the item's text and gets this controller as
		// listener. Every action here must be a PermissibleAction, or the cast throws
		// ClassCastException.
		for (JMenuItem menuItem : cogItems) {
			if (menuItem != null) {
				((PermissibleAction) menuItem.getAction()).setName(menuItem.getText());
				menuItem.addActionListener(this);
			}
		}

		return cogItems;
	}

	private void generatePayslips() {
		// Payroll is license-gated: without the license a dialog explains the restriction and no
		// payslip dialog controller is created.
		if(!PreferenceController.getController().getLicensePayroll()) {
			this.getFrame().createModalDialog("This function is not available with your current license. "
					+ "Please contact Examplesoft to enable this feature");
			return;
		}
		new PayslipGenerationDialogController(this);
	}

	@Override
	public Expression getBaseQueryFilter() {
		// trainee class find should be absolutely separate from course class
		return ExpressionFactory.matchExp("course.isTraineeship", 0);
	}

	@Override
	protected boolean canUseEntityCountQuery() {
		// Returning false opts this list out of the entity count query.
		return false;
	}

	@Override
	protected String[] getPrefetches() {
		// Cayenne loads these relationships together with the fetched classes rather than faulting
		// them in one object at a time.
		return new String[] {"enrolments", "course", "tutorRoles", "tutorRoles.tutor", "tutorRoles.tutor.contact", "tax",
				"room", "sessions"};
	}

	public ClassListController(CayenneContext context, SavedFind sf) {
		super(CourseClass.class, context, true, true, true, sf);
	}

	public ClassListController() {
		super(CourseClass.class, true, true, true);
	}

	private void specialMassMessageStudents() {
		// Does nothing when no rows are highlighted.
		if (highlightedRecords() == null
				|| highlightedRecords().size() == 0) {
			return;
		}

		ArrayList<Contact> massMessageContacts = new ArrayList<Contact>();

		List<Enrolment> enrolments;
		for (CourseClass cc : highlightedRecords()) {
			// Only enrolments returned by getSuccessAndQueuedEnrolments contribute recipients.
			enrolments = cc.getSuccessAndQueuedEnrolments();
			for (Enrolment anEnrolment : enrolments) {
				// Deduplicates with List.contains, so a student enrolled in several highlighted
				// classes is messaged once; the check scans the list for every enrolment.
				if (!massMessageContacts.contains(anEnrolment.getStudent().getContact_2())) {
					massMessageContacts.add(anEnrolment.getStudent().getContact_2());
				}
			}
		}

		// An empty recipient list gives an explanatory dialog instead of an empty message editor.
		if (massMessageContacts.size() == 0) {
			getFrame().createModalDialog("The chosen classes have no students enrolled.");
		} else {
			// The message editor gets its own dedicated context, separate from this list's
			// context.
			new MessageEditController(null, ContextManager.getNewDedicatedContext(),
					massMessageContacts);
		}
	}

	private void specialMassMessageTutors() {
		if (highlightedRecords() == null
				|| highlightedRecords().size() == 0) {
			return;
		}

		ArrayList<Contact> massMessageContacts = new ArrayList<Contact>();

		for (CourseClass cc : highlightedRecords()) {
			for (Tutor tutor : cc.getTutors()) {
				// Same deduplication as for students, applied to the contacts of each class's
				// tutors.
				if (!massMessageContacts.contains(tutor.getContact_2())) {
					massMessageContacts.add(tutor.getContact_2());
				}
			}
		}

		if (massMessageContacts.size() == 0) {
			getFrame().createModalDialog("The chosen classes have no tutors assigned.");
		} else {
			new MessageEditController(null, ContextManager.getNewDedicatedContext(), massMessageContacts);
		}
	}

	private void specialDuplicate() {
		new ClassDuplicateController(thisController());
	}

	private void specialCertificate() {
		createCertificates();
	}

	private void exportAvetmiss6() {
		new Avetmiss6Controller(thisController());
	}

	private void exportAvetmiss7() {
		new Avetmiss7Controller(thisController());
	}

	private void specialCancel() {
		new ClassCancellationController(thisController());
	}

	/**
	 * Cancels the first highlighted class. With refund, enrolments go through refundEnrolments
	 * with the fee, tax and account; otherwise they go through cancelEnrolments. The class is then
	 * marked cancelled, its notes stamped, and it is validated and committed before cancelled
	 * enrolments are messaged.
	 */
	public void cancelClasses(boolean refund, Money cancellationFee, Tax tax, Account account) {
		highlightedRecords();

		// The overlay is created before the job so the job can drive and dispose it. Foxtrot's
		// Worker.post runs the job off the event thread and returns when it ends.
		final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

		/* Progress bar */
		Worker.post(new Job() {
			@Override
			public Object run() {
				progressBar.display();
				progressBar.setText("Cancelling class");

				// Work happens in a fresh dedicated context, and localObject brings the
				// highlighted class into it, so a failed attempt leaves the list's own context
				// untouched.
				CayenneContext context = ContextManager.getNewDedicatedContext();
				// Only index 0 is used, which matches Cancel class being enabled for exactly one
				// row.
				CourseClass cc = (CourseClass) context.localObject(highlightedRecords().get(0));
				ValidationResult vr = new ValidationResult();
				progressBar.setText("Cancelling " + cc.getEnrolments().size() + " enrolments within the class");

				List<Enrolment> cancelledEnrolments = null;
				if(refund){
					cancelledEnrolments = Enrolment.refundEnrolments(cc.getEnrolments(), cancellationFee, tax, account, vr, progressBar);
				}else{
					cancelledEnrolments = Enrolment.cancelEnrolments(cc.getEnrolments(), vr, progressBar);
				}
				cc.setIsCancelled(true);

				// Pattern d/MM/yyyy: day without padding, two-digit month, four-digit year.
				SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");
				// Appends to existing notes, treating null notes as empty, so the stamp always
				// starts on a new line.
				cc.setNotes((cc.getNotes() == null ? "" : cc.getNotes())
						+ "\nclass :" + cc.getUniqueCode() + " cancelled :"
						+ sdf.format(new Date()) + "\n");

				// Class validation adds to the same result that collected enrolment failures, so
				// either kind stops the commit.
				cc.validateForSave(vr);

				// Returns before commitChanges, so nothing from this job reaches the database.
				if (vr.hasFailures()) {
					progressBar.dispose();
					getFrame()
							.createModalDialog(
									"Cannot complete the operation, there are problems with data validation. Class is not cancelled.");
					return null;
				}

				try {
					context.commitChanges();
				} catch (Exception e) {
					progressBar.dispose();
					getFrame()
							.createModalDialog(
									"Cannot complete the operation, there are problems with data validation. Class is not cancelled.");
					// Rollback discards the dedicated context's in-memory changes after a failed
					// commit.
					context.rollbackChanges();
					return null;
				}

				progressBar.setText("Refreshing lists ...");

				// Messages are sent and the list refreshed only when at least one enrolment was
				// cancelled.
				if (cancelledEnrolments.size() > 0) {
					Enrolment.sendEnrolmentCancelMessage(cancelledEnrolments, thisController());
					updateList();
				}
				progressBar.dispose();
				return null;
			}
		});
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		// Columns appear in this order, each keyed by a CourseClass property; status_icon has an
		// empty header.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("status_icon", ""));
		model.addColumn(new PersistentObjectTableColumn("course.name", "Course"));
		model.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn(
				"displayable_start_date", "Starts"));
		model.addColumn(new PersistentObjectTableColumn(
				"displayable_end_date", "Ends"));
		model.addColumn(new PersistentObjectTableColumn(
				"sessions_count_prop", "Sessions"));
		model.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
		model.addColumn(new PersistentObjectTableColumn("tutor_names_abridged",
				"Tutor"));
		model.addColumn(new PersistentObjectTableColumn("enrolments_count",
				"Enrolments"));
		model.addColumn(new PersistentObjectTableColumn("places_left",
				"Vacancies"));
		return model;
	}

	@Override
	protected void initCoreFilters() {
		// All boundaries are taken from now. Started means starting before the next midnight, i.e.
		// today or earlier. Ended means ending before the previous midnight, i.e. before today.
		Expression startedExp = ExpressionFactory.lessExp("startDateTime",
				CommonExpressionFactory.nextMidnight(new Date()));
		Expression endedExp = ExpressionFactory.lessExp("endDateTime",
				CommonExpressionFactory.previousMidnight(new Date()));

		// Starting and ending both mean on or after the next midnight, i.e. from tomorrow on.
		Expression startingExp = ExpressionFactory.greaterOrEqualExp("startDateTime",
				CommonExpressionFactory.nextMidnight(new Date()));
		Expression endingExp = ExpressionFactory.greaterOrEqualExp("endDateTime",
				CommonExpressionFactory.nextMidnight(new Date()));

		Expression notStartedExp = ExpressionFactory.matchExp("startDateTime", null);
		Expression notEndedExp = ExpressionFactory.matchExp("endDateTime", null);
		Expression notSelfPacedExp = ExpressionFactory.matchExp("isDistantLearningCourse", false);


		// Current: not cancelled, started by today and not ended before today, so a class ending
		// today still counts as current.
		SearchTreeNode currentClassesNode = new SearchTreeNode("Current classes",
				CourseClass.getExpressionForNotCancelledClasses().andExp(startedExp).andExp(endedExp.notExp()));

		addCustomSearchNode(currentClassesNode, true);

		// Future: not cancelled, with both start and end from tomorrow on.
		SearchTreeNode futureClassesNode = new SearchTreeNode("Future classes",
				CourseClass.getExpressionForNotCancelledClasses().andExp(startingExp).andExp(endingExp));

		addCustomSearchNode(futureClassesNode, true);

		// Self paced ignores cancellation and dates, matching only isDistantLearningCourse true.
		SearchTreeNode selfPacedClassesNode = new SearchTreeNode("Self paced classes",
				ExpressionFactory.matchExp("isDistantLearningCourse", Boolean.valueOf(true)));

		addCustomSearchNode(selfPacedClassesNode, true);

		// Unscheduled: not cancelled, not self paced, and missing a start or an end.
		SearchTreeNode unscheduledClassesNode = new SearchTreeNode("Unscheduled classes",
				CourseClass.getExpressionForNotCancelledClasses().andExp(notStartedExp.orExp(notEndedExp)).andExp(notSelfPacedExp));

		addCustomSearchNode(unscheduledClassesNode, false);

		// Past: not cancelled and ended before today.
		SearchTreeNode pastClassesNode = new SearchTreeNode("Past classes",
				CourseClass.getExpressionForNotCancelledClasses().andExp(endedExp));

		addCustomSearchNode(pastClassesNode, false);

		SearchTreeNode cancelledClassesNode = new SearchTreeNode("Cancelled classes",
				CourseClass.getExpressionForCancelledClasses());

		addCustomSearchNode(cancelledClassesNode, false);
	}

	/**
	 * Duplicates every highlighted class into one dedicated context by creating a new class per
	 * source and calling rollover with daysTo and the copy flags. All new classes are committed
	 * together after the loop.
	 */
	public void duplicateHighlightedClasses(final int daysTo,
			final boolean copyTutors, final boolean copyTrainingPlans,
			final boolean applyDiscounts, final boolean copyCosts,
			final boolean copySitesAndRooms,
			final boolean removeNotes) {
		// The selection is captured once before the job runs, so highlight changes during the job
		// don't affect it.
		final List<CourseClass> classes = highlightedRecords();

		final ProgressComponent progressBar = ProgressComponent
				.createProgressOverlay(getFrame(), false);

				Worker.post(new Job() {
					@Override
					public Object run() {
						if (progressBar != null) {
							progressBar.display();
							progressBar.setProgress(0, "Getting selection ... ");
							progressBar.setText("Preparing to duplicate " + classes.size()
									+ " classes ... ");
						}

						CayenneContext context = ContextManager.getNewDedicatedContext();

						for (int i = 0; i < classes.size(); i++) {
							// Each source class is reloaded by primary key into the dedicated
							// context with the edit screen's prefetches, so rollover reads from
							// the same context the new class lives in.
							SelectQuery query = new SelectQuery(CourseClass.class, ExpressionFactory.matchDbExp("id", classes.get(i).getId()));
							for (String prefetch : ClassEditController.COURSE_CLASS_PREFETCHES) {
								query.addPrefetch(prefetch);
							}

							CourseClass oldClass = (CourseClass) Cayenne.objectForQuery(context, query);

							ValidationResult vr = new ValidationResult();
							// Sources are validated first. The first invalid one aborts the run,
							// and since commit happens only after the loop, nothing is saved.
							oldClass.validateForSave(vr);
							if (vr.hasFailures()) {
								if ( progressBar != null )
									progressBar.dispose();
								getFrame()
										.createModalDialog(
												"Cannot complete the operation, there are problems with data validation for class "
														+ oldClass.getUniqueCode() + " : "
														+ vr.getFailures().get(0).getError());
								return null;
							}

							Account defaultAccount = null;

							// A failed account lookup is swallowed and leaves the new class's
							// income account null.
							try {
								defaultAccount = AccountUtil.getDefaultStudentEnrolmentsAccount(
										context, Account.class);
							} catch (Exception e) {
							}

							Tax defaultTax = Tax.getDefaultTax(context);

							HashMap<String, Object> extraParams = new HashMap<String, Object>();
							extraParams.put("incomeAccount", defaultAccount);
							extraParams.put("tax", defaultTax);

							// Each new class starts with the default income account and tax passed
							// as extra parameters before rollover fills it from the old class.
							CourseClass newClass = context.newObject(
									CourseClass.class, extraParams);

							oldClass.rollover(newClass, daysTo, copyTutors, copyTrainingPlans, applyDiscounts, copyCosts, copySitesAndRooms, removeNotes);

							// Progress after class i is i*100/size. With 3 classes the bar reads
							// 0, 33 and 66, and the text counts 0, 1 and 2.
							if ( progressBar != null )
								progressBar.setProgress(i * 100 / classes.size(), "Duplicated "
										+ i + " of " + classes.size() + " classes ... ");
						}

						try {
							// One commit call saves all duplicates created in the loop.
							context.commitChanges();
						} catch (ValidationException ve) {
							if ( progressBar != null )
								progressBar.dispose();
							// Only the first failure is reported. A CourseClass source is named by
							// unique code; any other source by entity name, which requires it to
							// be a PersistentObject.
							ValidationFailure vf = ve.getValidationResult().getFailures().get(0);
							if( vf.getSource() instanceof CourseClass )
							{
								getFrame()
								.createModalDialog(
										"Cannot complete the operation, there are problems with data validation for class "
												+ ((CourseClass) vf.getSource()).getUniqueCode() + " : "
												+ vf.getError());
							}
							else
							{
								getFrame()
								.createModalDialog(
										"Cannot complete the operation, there are problems with data validation for "
												+ ((PersistentObject)vf.getSource()).getEntityName() + " : "
												+ vf.getError());
							}
							return null;
						} catch (Exception e) {
							logger.warn("wat this time ? ", e);
							if ( progressBar != null )
								progressBar.dispose();
							getFrame()
									.createModalDialog(
											"Cannot complete the operation, there are problems with saving data. Class"
													+ (classes.size() > 1 ? "es" : "")
													+ " not duplicated.");
							return null;
						}

						// The list is refreshed only after a successful commit.
						updateList();

						if ( progressBar != null )
							progressBar.dispose();
						return null;
					}
				});
	}

	private void createCertificates() {
		new ClassCertificateCreationController(thisController());
	}

	public static FindProperties findProperties() {
		// Static, so the find setup is available without a controller instance; getFindProperties
		// delegates here. Each entry pairs a property path with an optional label and is added in
		// the order shown.
		FindProperties p = new FindProperties<CourseClass>(CourseClass.class);
		p.add("incomeAccount.accountCode", "Account code");
		p.add("incomeAccount.description", "Account description");
		p.add("tag_find_prop", "Tagged with");
		p.add("any_tag_find_prop", "Tagged with (including children)");
		p.add("isCancelled", "Cancelled");
		p.add("code", "Class Code");
		p.add("course.code", "Course Code");
		p.add("course.name", "Course name");
		p.add("course.isVET", "VET course");
		p.add("course.qualification.nationalCode", "Qualification national code");
		p.add("course.modules.nationalCode", "Module national code");
		p.add("separator_prop", "separator_prop");
		p.add("createdOn");
		p.add("sessions.startDatetime", "Session");
		p.add("sessionsCount", "Session count");
		p.add("deliveryMode");
		p.add("vetFundingSourceStateID", "Funding Source State");
		p.add("endDateTime", "End date/time");
		p.add("isDistantLearningCourse", "Distance learning");
		p.add("endDateTime", "End date/time");
		p.add("feeExGst", "Fee ex-GST");
		p.add("fundingSource");
		p.add("incomeAccount.accountCode", "Income account code");
		p.add("maximumPlaces");
		p.add("minimumPlaces");
		p.add("minutesPerSession");
		p.add("modifiedOn");
		p.add("notes");
		p.add("room.name");
		p.add("room.site.name", "Site name");
		p.add("room.site.postcode", "Site postcode");
		p.add("room.site.state", "Site state");
		p.add("startDateTime", "Start date/time");
		p.add("tutorRoles.tutor.contact.firstName", "Tutor first name");
		p.add("tutorRoles.tutor.contact.lastName", "Tutor last name");
		p.add("tutorRoles.confirmedOn", "Tutor confirmed on");
		p.add("find_not_confirmed_tutor", "Unconfirmed tutor");
		p.add("isShownOnWeb", "Web visible");
		p.add("status_prop", "Status");
		return p;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public String getPluralEntityName() {
		return "Classes";
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.CLASS);
	}

	@Override
	protected void initSearchTree() {
		// CourseClass tags register with no path and Course tags through the course relationship,
		// both before the superclass builds the tree.
		addTaggableType(CourseClass.class, null);
		addTaggableType(Course.class, "course");
		super.initSearchTree();
	}

	@Override
	public ViewController newRecord() {
        // Stop them from adding a class if there are no courses
        String entity = getContext().getEntityResolver().lookupObjEntity(Course.class).getName();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("entityName", entity);
        map.put("whereClause", "");

        // Counts Course rows with the EntityCount named query, passing the resolved entity name
        // and an empty where clause.
        NamedQuery query = new NamedQuery("EntityCount", map);
        Map<String, ?> row = (Map<String, ?>) getContext().performQuery(query).get(0);

        // The single result row holds the count under key C, read through Number so any numeric
        // type works.
        int count = ((Number) row.get("C")).intValue();

        // With zero courses, returns null instead of opening an editor.
        if (count == 0) {
            getFrame().createModalDialog("There are no courses available. Please first add a course from the Courses menu.");

            return null;
        }

        return super.newRecord();
    }

    @Override
    public List<String> getReportableEntities() {
		// Reports can run on the class entity and seven related ones. Names come from the entity
		// resolver, and Arrays.asList returns a fixed-size list.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		String session = getContext().getEntityResolver().lookupObjEntity(Session.class).getName();
		String student = getContext().getEntityResolver().lookupObjEntity(Student.class).getName();
		String classCost= getContext().getEntityResolver().lookupObjEntity(ClassCost.class).getName();
		String classTutor= getContext().getEntityResolver().lookupObjEntity(CourseClassTutor.class).getName();
		String discountCourseClass= getContext().getEntityResolver().lookupObjEntity(DiscountCourseClass.class).getName();
		String outcome= getContext().getEntityResolver().lookupObjEntity(Outcome.class).getName();
		String enrolment= getContext().getEntityResolver().lookupObjEntity(Enrolment.class).getName();
		return Arrays.asList(entityName, session, student, classCost, classTutor, discountCourseClass, outcome, enrolment);
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// A row matches when its full code or course name begins with the text, or its class code
		// starts with it ignoring case. For example, "abc" matches class code "ABC1" through the
		// LIKE pattern "abc%".
		Expression courseCodeExpr = CommonExpressionFactory.createExpression(CourseClass.class, "full_code_prop", "STRING_BEGINS", searchString);
		Expression courseNameExpr = CommonExpressionFactory.createExpression(CourseClass.class, "course.name", "STRING_BEGINS", searchString);
		Expression classCodeExpr = ExpressionFactory.likeIgnoreCaseExp("code", searchString + "%");
		setFindFilter(courseCodeExpr.orExp(courseNameExpr).orExp(classCodeExpr));
	}


	@Override
	public String getReportTitleForReport(PrintController pController) {
		// Only the student list report gets a custom title; any other report, or no print_forms
		// value, falls back to the superclass.
		if (pController.getValueForKey("print_forms") != null) {
			String keyCode = ((Report) pController.getValueForKey("print_forms")).getKeyCode();
			if ("ish.onCourse.studentListReport".equals(keyCode)) {
				// Two or more classes give a generic title and none gives an empty title. A single
				// class gives "Student list for " plus its unique code and, in parentheses, its
				// course name.
				if (pController.getListToPrint().size() > 1) {
					return "Student list (multiple classes)";
				} else {
					if (pController.getListToPrint().size() == 0) {
						return "";
					}
					return "Student list for "
							+ ((CourseClass) pController.getListToPrint()
									.get(0)).getUniqueCode()
							+ " ("
							+ ((CourseClass) pController.getListToPrint()
									.get(0)).getCourse().getName() + ")";
				}
			}
		}
		return super.getReportTitleForReport(pController);
	}

	@Override
	public boolean deleteRecord(PersistentObjectI po, String message) {
		boolean result= super.deleteRecord(po, message);
		if(result) { // class is deleted, update session list as it may have classless session now
			List<SessionListController> sessionListControllers= controllerManager().getListControllersOfType(SessionListController.class);
			if (sessionListControllers.size() > 0) {
				for (SessionListController sessionListController : sessionListControllers) {
					// Cache invalidation comes before updateList, so the reload does not reuse
					// cached session results.
					sessionListController.getContext().invalidateQueryCacheWithIdentifier(PersistentObject.defaultCacheKeyForEntity(Session.class));
					sessionListController.updateList();
					sessionListController.refreshCustomComponents();
				}
			}
		}
		return result;
	}

	@Override
	public List<TaggableClasses> getTagObjectEntityIdentifiers() {
		ArrayList<TaggableClasses> result= new ArrayList<TaggableClasses>();
		// Tagging on this list applies to course classes only.
		result.add(TaggableClasses.COURSE_CLASS);
		return result;
	}
}
