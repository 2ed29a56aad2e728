/*
 * Runs the list screen for Tax records, with access under the financial-preferences key code. It
 * defines the table columns and the find properties. Deletion is refused whenever any highlighted
 * tax is the default tax.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.List;

public class TaxListController extends ListController<Tax> {

    public TaxListController(CayenneContext context, SavedFind sf) {
    	super(Tax.class,context,true,true,true, sf);
    }

    public TaxListController() {
    	super(Tax.class,true,true,true);
    }
	
    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        var model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("isGSTTaxType","GST applicable"));
        model.addColumn(new PersistentObjectTableColumn("rate","Rate"));
        model.addColumn(new PersistentObjectTableColumn("description","Description"));        
        return model;
    }    


	public static FindProperties findProperties() {
		// Each call builds a new instance. idDefaultTax is searchable under the label "Default".
		FindProperties p = new FindProperties<Tax>(Tax.class);
		p.add("createdOn");
		p.add("idDefaultTax","Default");
		p.add("description");
		p.add("isGSTTaxType","GST applicable");
		p.add("modifiedOn");
		p.add("rate");
		p.add("taxCode");
		return p;
	}

	@Override
	public boolean canDeleteHighlightedRecords() {
		// The base checks run first. Then one default tax among the selection is enough to refuse:
		// selecting a default tax and one other returns false.
		if (!super.canDeleteHighlightedRecords()) return false;
		List<Tax> highlightedRecords = highlightedRecords();
		for (Tax taxRecord : highlightedRecords) {
			if (Boolean.TRUE.equals(taxRecord.getIsDefault()))
				return false;
		}
		return true;
	}
	
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * The plural is given outright as "Taxes".
	 */
	public String getPluralEntityName() {
		return "Taxes";
	}

	protected void initActions() {
		super.initActions(KeyCode.FINANCIAL_PREFERENCES);
	}

	/**
	 * The body is empty, so quick-search text does not change the list filter.
	 */
	public void setQuickSearchText(String searchString) {
	}

}
