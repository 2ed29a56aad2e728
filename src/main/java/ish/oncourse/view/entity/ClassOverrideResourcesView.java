package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

/**
 * A placeholder panel with no fields. It only registers itself for custom events.
 */
public class ClassOverrideResourcesView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Use this to edit the dates and times of a course class
	 * @param controller
	 */
	public ClassOverrideResourcesView(ViewController controller) {
		super(controller);

		// An exception during setup is printed and ignored, so the listener is still registered.
		try
		{
			this.initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.getViewController().getCustomEventDispatcher().addListener(this);

	}

	/**
	 * Initializes all of the form fields used in the view. It is called
	 * from the class constructor.
	 */
	public void initComponents() {

	}
}
