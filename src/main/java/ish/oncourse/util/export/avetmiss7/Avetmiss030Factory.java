package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.cayenne.Qualification;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00030, the program file: a line for each qualification reported as the program of an outcome or of a completed
 * qualification.
 */
public class Avetmiss030Factory extends AvetmissFactory {

	/**
	 * The level of education codes by the phrases of the qualification level that give them. The first phrase found
	 * in the level wins, so a phrase comes before the shorter ones it contains ("certificate iii" before "certificate
	 * i").
	 */
	private static final String[][] LEVELS = {
			{ "professional specialist qualification at graduate diploma level", "213" }, { "graduate diploma", "211" },
			{ "professional specialist qualification at graduate certificate level", "222" }, { "graduate certificate", "221" },
			{ "bachelor degree (honours)", "311" }, { "bachelor degree (pass)", "312" }, { "advanced diploma", "411" },
			{ "associate degree", "413" }, { "diploma", "421" }, { "certificate iv", "511" }, { "certificate iii", "514" },
			{ "certificate ii", "521" }, { "certificate i", "524" }, { "year 12", "611" }, { "year 11", "613" },
			{ "year 10", "621" }, { "other non-award courses", "912" }, { "statement of attainment", "991" },
			{ "bridging and enabling courses not identifiable by level", "992" }, { "course in", "991" },
			{ "training program in", "912" } };

	public Avetmiss030Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of a qualification, once per qualification.
	 */
	public void createLine(Qualification qualification) {
		// A qualification reported by many outcomes or completions gets a single line.
		if (hasLine(qualification)) {
			return;
		}
		// A null level counts as empty: the name is then just the title, and the level code stays
		// 999.
		String level = qualification.getLevel() == null ? "" : qualification.getLevel();

		StringBuilder line = new StringBuilder();
		line.append(upperPadField(10, qualification.getNationalCode()));
		// Trimmed, so an empty level leaves no leading blank.
		line.append(upperPadField(100, (level + " " + qualification.getTitle()).trim()));
		line.append(padField(4, qualification.getNominalHours()));

		// recognition status: nationally recognised qualification 11, accredited course or skill set 12, other 14
		String recognition = "14";
		if (qualification.getType() != null) {
			switch (qualification.getType()) {
				case QUALIFICATION_TYPE:
					recognition = "11";
					break;
				case COURSE_TYPE:
				case SKILLSET_TYPE:
					recognition = "12";
					break;
				default:
					break;
			}
		}
		line.append(padField(2, recognition));

		// 999 is kept when no phrase matches.
		String levelCode = "999";
		for (String[] phrase : LEVELS) {
			// Matched in lower case and in the order of LEVELS. "Certificate III in Business"
			// gives 514, not the 524 of "certificate i".
			if (level.toLowerCase().contains(phrase[0])) {
				levelCode = phrase[1];
				break;
			}
		}
		line.append(padField(3, levelCode));
		line.append(padField(4, qualification.getFieldOfEducation()));
		line.append(padField(6, qualification.getAnzsco()));
		// VET flag
		line.append(padField(1, "Y"));
		putLine(qualification, line);
	}
}
