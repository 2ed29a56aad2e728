// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

import com.miginfocom.calendar.datearea.DateArea;

/** Makes the grid line specification of a date area each time it is drawn. */
public interface GridLineSpecProvider {

	GridLineSpecification createSpecification(DateArea dateArea);
}
