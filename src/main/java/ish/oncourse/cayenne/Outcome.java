package ish.oncourse.cayenne;

import ish.common.types.DeliveryMode;
import ish.common.types.OutcomeStatus;
import ish.oncourse.cayenne.glue._Outcome;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of a student in a module (unit of competency), from an enrolment or a prior learning.
 */
public class Outcome extends _Outcome {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/** The AVETMISS delivery mode identifier of each delivery mode. */
	public static final Map<DeliveryMode, String> DELIVERY_MODES_AVETMISS_EXPORT_MAP;

	static {
		// EnumMap iterates in DeliveryMode declaration order; get returns null for any mode not
		// put here.
		Map<DeliveryMode, String> modes = new EnumMap<DeliveryMode, String>(DeliveryMode.class);
		modes.put(DeliveryMode.CLASSROOM, "10");
		modes.put(DeliveryMode.ONLINE, "20");
		modes.put(DeliveryMode.WORKPLACE, "30");
		modes.put(DeliveryMode.OTHER, "40");
		DELIVERY_MODES_AVETMISS_EXPORT_MAP = Collections.unmodifiableMap(modes);
	}

	/**
	 * @return the columns of a list of outcomes, with the student's name first if asked
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel(boolean withStudent) {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Outcome.class);
		if (withStudent) {
			// When included, the student column comes first.
			model.addColumn(new PersistentObjectTableColumn("enrolment.student.contact.full_name", "Student"));
		}
		model.addColumn(new PersistentObjectTableColumn("module.nationalCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("module.title", "Module"));
		model.addColumn(new PersistentObjectTableColumn(STATUS_PROPERTY, "Status"));
		model.addColumn(new PersistentObjectTableColumn(START_DATE_PROPERTY, "Start"));
		model.addColumn(new PersistentObjectTableColumn(END_DATE_PROPERTY, "End"));
		return model;
	}

	/**
	 * @return the certificates this outcome is on
	 */
	public List<Certificate> getCertificates() {
		List<Certificate> result = new ArrayList<Certificate>();
		for (CertificateOutcome certificateOutcome : getCertificateOutcomes()) {
			// Links without a certificate are skipped; a certificate linked twice appears twice.
			if (certificateOutcome.getCertificate() != null) {
				result.add(certificateOutcome.getCertificate());
			}
		}
		return result;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// A new outcome starts as STATUS_NOT_SET unless a status was given.
		if (getStatus() == null) {
			setStatus(OutcomeStatus.STATUS_NOT_SET);
		}
	}
}
