/*
 * Mass-edit action that removes one tag from every record of the list controller's object class
 * once the user confirms in a modal dialog. The removal runs in a new dedicated context, which is
 * committed before the list is refreshed.
 */
package ish.oncourse.actions;

import ish.common.types.KeyCode;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.controller.ListController;
import ish.view.components.OutputList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UntagAllAction<T extends PersistentObjectI> extends MassEditAction<T> {

	private static final Logger logger = Logger.getLogger(OutputList.class);

	private static final long serialVersionUID = 1L;

	private Tag node;

	private ListController<T> controller;

	public UntagAllAction(String name, KeyCode keyCode, Tag node, ListController<T> controller) {
		super(name, keyCode);
		this.node = node;
		this.controller = controller;
	}

	@Override
	public boolean confirmationDialog() {
		// Proceeds only when createModalDialog returns 1; any other result cancels.
		return 1 == controller.getFrame().createModalDialog(
				"You are about to remove the tag " + getTagPath() + " from all " + controller.getPluralEntityName().toLowerCase()
						+ ".", "Continue", "Cancel");
	}

	/**
	 * @return the path of the given Tag from the root of the tag tree
	 */
	private String getTagPath() {
		// Walks up parent links, prepending each name with "->", and never adds the root tag
		// itself. For root > A > B, node B gives "A->B"; a node with no parent gives null in
		// quotes.
		String result = null;
		Tag n = node;
		while (n.getParentTag_2() != null) {
			result = n.getName() + (result == null ? "" : "->" + result);
			n = n.getParentTag_2();
		}
		return "\"" + result + "\"";
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean performMassEdit() {
		CayenneContext cc = ContextManager.getNewDedicatedContext();
		// Brings the tag into the dedicated context so all edits and the commit stay there.
		Tag nodeCopy = (Tag) cc.localObject(node);
		// Loops over a copy, so the removals cannot change the list being walked.
		List<TaggablePersistentObject> copyOfList = new ArrayList<TaggablePersistentObject>(nodeCopy
				.getRelatedObjects(new Class[] { controller.getObjectClass() }));
		for (TaggablePersistentObject o : copyOfList) {
			o.removeFromTags(nodeCopy);
		}
		cc.commitChanges();
		// Refreshes only after the commit, so the list shows the saved state.
		controller.updateList();
		return true;
	}

}
