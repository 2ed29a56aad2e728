/*
 * Runs the list screen for Site records. It supplies the table columns, find properties and report
 * entities, and a quick search that matches names by prefix. The search tree is filled with the
 * tag groups for Site, and loading prefetches rooms and their sessions.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.TaggableClasses;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class SiteListController extends TaggableListController<Site> {

	private static final Logger logger = Logger.getLogger(SiteListController.class);

    public SiteListController(CayenneContext context, SavedFind sf) {
    	// The three true flags are enableCreate, enableEdit and enableDelete in the
    	// TaggableListController constructor.
    	super(Site.class,context,true,true,true, sf);
	}

    public SiteListController() {
    	super(Site.class,true,true,true);
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        var model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("name","Name"));
        model.addColumn(new PersistentObjectTableColumn("suburb","Suburb"));
        model.addColumn(new PersistentObjectTableColumn("postcode","Postcode"));        
        model.addColumn(new PersistentObjectTableColumn("isAdministrationCentre","Admin"));        
        return model;
    }    
    
    
	/**
	 * Static so callers can get the searchable fields without an instance. Each call builds a new
	 * FindProperties. The two tag entries are pseudo-properties with their own labels: one matches
	 * a tag, the other a tag and its children.
	 */
	public static FindProperties findProperties() {

		FindProperties p = null;
			p = new FindProperties<Site>(Site.class);
			p.add("country.name");
			p.add("createdOn");
			p.add("drivingDirections");
			p.add("modifiedOn");
			p.add("name");
			p.add("postcode");
			p.add("publicTransportDirections");
			p.add("specialInstructions");
			p.add("state");
			p.add("street");
			p.add("suburb");
			p.add("isAdministrationCentre");
			p.add("tag_find_prop", "Tagged with");
			p.add("any_tag_find_prop", "Tagged with (including children)");
			return p;
	}

    public FindProperties getFindProperties() {
    	return findProperties();
    }



	public List<String> getReportableEntities() {
		// Reports may cover both Site and Session. Each name is looked up through Cayenne's entity
		// resolver rather than written as a literal.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		String session = getContext().getEntityResolver().lookupObjEntity(Session.class).getName();
		return Arrays.asList(entityName, session);
	}
	
	@Override
	protected void initActions() {
		super.initActions(KeyCode.SITE);
	}
	
	@Override
	protected void initSearchTree() {
		// A null key path attaches the Site tag groups directly, with no relationship prefix.
		addTaggableType(Site.class,null);
	}

	public void setQuickSearchText(String searchString) {
		// Typing "Mai" matches sites whose name begins with "Mai".
		this.setFindFilter(CommonExpressionFactory.createExpression(Site.class,"name","STRING_BEGINS",searchString));
	}

	public List<TaggableClasses> getTagObjectEntityIdentifiers() {
		ArrayList<TaggableClasses> result = new ArrayList<>();
		result.add(TaggableClasses.SITE);
		return result;
	}

	@Override
	protected String[] getPrefetches() {
		// Prefetching two levels loads each site's rooms and those rooms' sessions together with
		// the list.
		return new String[] {"rooms", "rooms.sessions"};
	}
}
