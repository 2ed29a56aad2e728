// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.util.EventListener;

/** Listens for changed ranges of a date area. */
public interface DateChangeListener extends EventListener {

	void dateRangeChanged(DateChangeEvent e);
}
