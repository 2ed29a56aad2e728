package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.EnrolmentStatus;
import ish.common.types.OutcomeStatus;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Report;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.frame.CommonFrame;
import ish.print.transformations.PrintTransformation;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates certificates for the highlighted classes of a class list: for the active enrolments of VET classes a
 * certificate record each, listing the achieved outcomes that are on no certificate yet (a full qualification only when
 * every outcome of the enrolment is achieved); for those of non VET classes the chosen report (a certificate of
 * attendance) is printed.
 */
public class ClassCertificateCreationController extends CertificateCreationController {

	private static final Logger logger = Logger.getLogger(ClassCertificateCreationController.class);

	// Set by initialiseWithData(), which the super constructor calls: these fields must have no initialisers.
	private List<CourseClass> vetClasses;
	private List<CourseClass> nonVetClasses;

	/**
	 * @param parent the class list whose highlighted classes get certificates
	 */
	public ClassCertificateCreationController(ViewController parent) {
		super(parent);
	}

	/**
	 * Sorts the highlighted classes by whether their course is a VET course.
	 * 
	 * @return false when no class is highlighted
	 */
	@Override
	protected boolean initialiseWithData() {
		vetClasses = new ArrayList<CourseClass>();
		nonVetClasses = new ArrayList<CourseClass>();
		// A course whose VET flag is null counts as non VET.
		for (CourseClass courseClass : ((ClassListController) getParentController()).highlightedRecords()) {
			if (Boolean.TRUE.equals(courseClass.getCourse().getIsVET())) {
				vetClasses.add(courseClass);
			} else {
				nonVetClasses.add(courseClass);
			}
		}
		vetItemsCount = vetClasses.size();
		nonVetItemsCount = nonVetClasses.size();
		// This returns false when no class is highlighted.
		return vetItemsCount + nonVetItemsCount > 0;
	}

	@Override
	protected String messageReplacementToken() {
		return "classes";
	}

	/**
	 * Runs the chosen options over the list's frame (this sheet is already closed).
	 */
	@Override
	protected void createCertificates() {
		// Each option applies only when there are classes of its kind.
		final boolean createVet = Boolean.TRUE.equals(getValueForKey(CREATE_VET_CERTIFICATES)) && !vetClasses.isEmpty();
		final boolean printNonVet = Boolean.TRUE.equals(getValueForKey(PRINT_NON_VET)) && !nonVetClasses.isEmpty();
		final Report report = (Report) getValueForKey(PRINT_REPORT);
		final CommonFrame frame = getFrame();

		// Worker.post runs the job outside the event thread while events keep being dispatched, so
		// the progress overlay can paint.
		Worker.post(new Job() {
			@Override
			public Object run() {
				// The finally block removes the overlay even when creating or printing throws.
				ProgressComponent progress = ProgressComponent.createProgressOverlay(frame, false);
				progress.display();
				try {
					if (createVet) {
						progress.setText("Creating certificates ...");
						createVetCertificates(frame);
					}
					// Nothing is printed when no report was chosen.
					if (printNonVet && report != null) {
						progress.setText("Printing " + report.getName() + " ...");
						PrintController.printRecords(report, activeEnrolments(nonVetClasses), Collections.<String, Object> emptyMap(),
								Collections.<String, PrintTransformation> emptyMap(), progress, frame);
					}
				} finally {
					progress.dispose();
				}
				return null;
			}
		});
	}

	private static List<Enrolment> activeEnrolments(List<CourseClass> classes) {
		List<Enrolment> result = new ArrayList<Enrolment>();
		for (CourseClass courseClass : classes) {
			for (Enrolment enrolment : courseClass.getEnrolments()) {
				// Only enrolments with status SUCCESS are active.
				if (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
					result.add(enrolment);
				}
			}
		}
		return result;
	}

	/**
	 * Creates one certificate per active enrolment of the VET classes in a new context and commits them all, or none
	 * when one fails.
	 */
	private void createVetCertificates(CommonFrame frame) {
		CayenneContext context = ContextManager.getNewDedicatedContext();
		List<Certificate> certificates = new ArrayList<Certificate>();
		int skipped = 0;
		for (Enrolment e : activeEnrolments(vetClasses)) {
			// Each enrolment is brought into the new context, so every certificate is committed or
			// rolled back together.
			Enrolment enrolment = context.localObject(e);
			List<Outcome> outcomes = new ArrayList<Outcome>();
			boolean allAchieved = true;
			for (Outcome outcome : enrolment.getOutcomes()) {
				// allAchieved covers every outcome, including those already on a certificate, but
				// only achieved outcomes with no certificate are listed. For example, with 3
				// outcomes of which 2 are achieved and 1 is already certified, the certificate
				// lists 1 outcome and is not a qualification.
				boolean achieved = OutcomeStatus.STATUSES_ACHIEVED.contains(outcome.getStatus());
				allAchieved = allAchieved && achieved;
				if (achieved && outcome.getCertificates().isEmpty()) {
					outcomes.add(outcome);
				}
			}
			// An enrolment with nothing left to certify gets no certificate and is counted in the
			// final message.
			if (outcomes.isEmpty()) {
				skipped++;
				continue;
			}
			Course course = enrolment.getCourseClass().getCourse();
			Certificate certificate = context.newObject(Certificate.class);
			certificate.setStudent(enrolment.getStudent());
			certificate.setQualification(course.getQualification());
			certificate.setIsQualification(allAchieved && course.getQualification() != null
					&& Boolean.TRUE.equals(course.getIsSufficientForQualification()));
			for (Outcome outcome : outcomes) {
				certificate.addToOutcomes(outcome);
			}
			certificates.add(certificate);
		}

		ValidationResult result = new ValidationResult();
		// Every certificate is validated before anything is committed. If any fails, the first
		// failure is shown and none is saved.
		for (Certificate certificate : certificates) {
			certificate.validateForSave(result);
		}
		if (result.hasFailures()) {
			context.rollbackChanges();
			frame.createModalDialog("The certificates could not be created.<br>" + result.getFailures().get(0).getError());
			return;
		}
		// When every enrolment was skipped there is nothing to commit, and the message reports 0
		// certificates.
		if (!certificates.isEmpty()) {
			try {
				context.commitChanges();
			} catch (RuntimeException ex) {
				logger.error("certificates could not be saved", ex);
				context.rollbackChanges();
				frame.createModalDialog("The certificates could not be saved: " + ex.getMessage());
				return;
			}
			// Open certificate lists are refreshed only after a successful commit.
			for (CertificateListController list : controllerManager().getListControllersOfType(CertificateListController.class)) {
				list.updateList();
			}
		}
		frame.createModalDialog(certificates.size() + " certificate" + (certificates.size() == 1 ? "" : "s") + " created."
				+ (skipped == 0 ? "" : "<br>" + skipped + " enrolment" + (skipped == 1 ? " has" : "s have") + " no outcomes left to certify."));
	}
}
