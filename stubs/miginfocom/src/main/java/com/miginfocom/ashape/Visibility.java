// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape;

/** Whether a shape is drawn. */
public enum Visibility {
	TRUE, FALSE
}
