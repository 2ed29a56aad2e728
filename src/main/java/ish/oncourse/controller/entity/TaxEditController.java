/*
 * Runs the edit form for a Tax record. The rate is edited through a percent formatter. When the
 * record is the default tax, init fires access-rights level 1 for taxCode and idDefaultTax. A
 * value set on idDefaultTax is not written to the record: the record's id is saved as the
 * default-tax preference instead.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.TaxEditView;
import ish.util.PercentFormatter;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class TaxEditController extends EditController<Tax> {
	
	private static final Logger logger = Logger.getLogger(TaxEditController.class);
	/**
	 * Created only at the end of init, so setting idDefaultTax requires init to have run.
	 */
	private PreferenceController prefController;
	

	public TaxEditController(ViewController parent, CayenneContext context, Tax record, Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	public DefaultFormatter getFormatterForKey(String key)
	{
		if ("rate".equals(key)) {
			return new PercentFormatter();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#getEntityName()
	 */
	public String getEntityName()
	{
		return "Tax";
	}

	
	public String getRecordDescription()
	{
		return getTax().getDescription();
	}

	private Tax getTax()
	{
		return this.getRecord();
	}
	
	/**
	 * @see ish.oncourse.controller.EditController#init()
	 */
	public void init()
	{
		setViewPanel(new TaxEditView(this),"CONTROL_PANEL_EDIT");
		super.init();
		// A null isDefault counts as not default.
		if (Boolean.TRUE.equals(getTax().getIsDefault())) {
			this.fireEvent(new AccessRightsChangeEvent(this,"taxCode",1));
			this.fireEvent(new AccessRightsChangeEvent(this,"idDefaultTax",1));
		}
		prefController = new PreferenceController(getContext());		
	}
	
	public void setValueForKey(String key, Object value) {
		if ("idDefaultTax".equals(key)) {
			// The passed value is not used. Whatever is set, this record's id becomes the default
			// tax.
			prefController.setTaxPK(getRecord().getId());
		} else {
			super.setValueForKey(key,value);
		}
	}
	
}
