package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.TaggableClasses;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <P> Custom list controller for attachment info.
 */
public class AttachmentInfoListController extends TaggableListController<AttachmentInfo> {
    private static final Logger logger = Logger.getLogger(AttachmentInfoListController.class);

    /**
     * <P> The properties that can be used to filter a list of attachment info.
     */
    private static final FindProperties<AttachmentInfo> FindProperties;

    /**
     * <P> Static initializer.
     * Create the find properties.
     */
    static {
        // Each key here is matched as a property or a special find key by FindProperties; the
        // second argument is the label shown.
        FindProperties = new FindProperties<AttachmentInfo>(AttachmentInfo.class);
        FindProperties.add("name", "Name");
        FindProperties.add("createdOn");
        FindProperties.add("byteSize", "Size");
        FindProperties.add("isWebVisible", "Web visible");
        FindProperties.add("mimeType", "Type");
        // The two tag keys give a search on direct tags and a search that also includes child
        // tags.
        FindProperties.add("tag_find_prop", "Tagged with");
        FindProperties.add("any_tag_find_prop", "Tagged with (including children)");
    }

    /**
     * <P> Create an attachment info list controller based on previously saved query.
     * 
     * @param context the object context this is based on.
     * @param savedFind Query to retrieve list of object to display
     */
    public AttachmentInfoListController(CayenneContext context, SavedFind savedFind) {
        // The three true flags are passed unchanged to TaggableListController; their meaning is
        // defined there.
        super(AttachmentInfo.class, context, true, true, true, savedFind);
    }

    /**
     * <P> Create an attachment info list controller.
     */
    public AttachmentInfoListController() {
        super(AttachmentInfo.class, true, true, true);
    }

    /**
     * <P> Retrieve the properties that can be used in a find.
     * @return properties
     */
    public static FindProperties findProperties() {
        return FindProperties;
    }

    /**
     * <P> Create the table column model.
     * 
     * @return the table column model
     */
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel result = new PersistentObjectTableColumnModel(getObjectClass());
        // An empty header keeps the mime type column unlabelled.
        result.addColumn(new PersistentObjectTableColumn("mimeType", ""));
        result.addColumn(new PersistentObjectTableColumn("name", "Name"));
        result.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
        result.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));

        return result;
    }

    /**
     * <P> Return the FindProperties enabling Module specific search
     * @return properties
     */
    public FindProperties getFindProperties() {
        return findProperties();
    }

    public String getEntityName() {
        return "Attachment";
    }

    protected void initActions() {
        super.initActions(KeyCode.ATTACHMENT_INFO);
    }
    
    protected void initSearchTree() {
        addTaggableType(AttachmentInfo.class, null);
    }

    /**
     * Sets a find expression searching for the object's names that match the provided string
     * 
     * @param queryString the string to search for
     */
    public void setQuickSearchText(String queryString) {
        // "STRING_BEGINS" makes quick search a prefix match on name only, so "rep" matches
        // "report.pdf" but not "my report".
        setFindFilter(CommonExpressionFactory.createExpression(AttachmentInfo.class, "name",
                "STRING_BEGINS", queryString));
    }


    /**
     * Returns the entity identifiers of all object types that can have tags.
     * 
     * @return list of entity identifiers
     */
    public ArrayList<TaggableClasses> getTagObjectEntityIdentifiers() {
        ArrayList<TaggableClasses> result = new ArrayList<TaggableClasses>();
        
        // Only attachment info objects are offered as taggable in this list.
        result.add(TaggableClasses.ATTACHMENT_INFO);
        
        return result;

    }

}
