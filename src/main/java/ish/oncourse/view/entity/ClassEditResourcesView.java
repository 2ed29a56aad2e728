/*
 * Sets up a panel with no components. The constructor runs initComponents, which adds nothing, and
 * then registers the panel as a listener on its controller's custom event dispatcher.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

public class ClassEditResourcesView extends ViewPanel
{
	private static final long serialVersionUID = 1L;


	public ClassEditResourcesView(ViewController controller)
	{
		super(controller);

		try
		{
	        initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		this.getViewController().getCustomEventDispatcher().addListener(this);
	}

	public void initComponents()
	{
	}

}
