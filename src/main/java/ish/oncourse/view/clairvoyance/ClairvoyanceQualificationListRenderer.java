package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

/**
 * Shows a qualification as its national code, title and level, whichever of them is searched.
 */
public class ClairvoyanceQualificationListRenderer extends ClairvoyanceListRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected String describe(PersistentObjectI record) {
		StringBuilder result = new StringBuilder(text(record, "nationalCode")).append("  ").append(text(record, "title"));
		String level = text(record, "level");
		// The brackets appear only when there is a level.
		if (level.length() > 0) {
			result.append(" (").append(level).append(")");
		}
		return result.toString();
	}
}
