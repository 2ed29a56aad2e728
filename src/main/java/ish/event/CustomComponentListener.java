package ish.event;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.components.CustomComponentInterface;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.TreeModel;

import org.apache.cayenne.exp.Expression;

/**
 * Contract for the object that drives a group of custom components: it supplies choices,
 * formatters, renderers, editors and models per property key, receives value changes, and answers
 * permission checks. It also takes property, action and key events directly.
 */
public interface CustomComponentListener extends CustomListener,
		PropertyChangeListener, ActionListener, KeyListener {

	/**
	 * retrieves the choices for a given property key
	 * 
	 * @param propertyKey
	 * @return a Map of choices keyed by String
	 */
	Map<String, ?> getChoicesForKey(String propertyKey);

	/**
	 * 
	 * @return context
	 */
	CayenneContext getContext();

	/**
	 * return CustomEventDispatcher
	 * 
	 * @return CustomEventDispatcher
	 */
	CustomEventDispatcher getCustomEventDispatcher();

	/**
	 * return an expression if one exists for the component handling the
	 * propertyKey
	 * 
	 * @param propertyKey
	 * @return Expression or null
	 */
	Expression getExpressionForKey(String propertyKey);

	/**
	 * return DefaultFormatter
	 * 
	 * @param propertyKey
	 * @return DefaultFormatter
	 */
	DefaultFormatter getFormatterForKey(String propertyKey);

	/**
	 * return renderer for given componentClass and propertyKey
	 * 
	 * @param componentClass
	 * @param propertyKey
	 * @return Renderer
	 */
	TableCellRenderer getRendererForKey(
			Class<? extends PersistentObjectI> componentClass,
			String propertyKey);

	/**
	 * return editor for given componentClass and propertyKey
	 * 
	 * @param componentClass
	 * @param propertyKey
	 * @return TableCellEditor
	 */
	TableCellEditor getEditorForKey(
			Class<? extends PersistentObjectI> componentClass,
			String propertyKey);

	/**
	 * return ClairvoyanceListModel for given key and componentClass
	 * 
	 * @param key
	 * @param componentClass
	 * @return Class<ClairvoyanceListModel>
	 */
	Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(
			String key, Class<? extends PersistentObjectI> componentClass);

	/**
	 * return ClairvoyanceListRenderer for given key and componentClass
	 * 
	 * @param key
	 * @param componentClass
	 * @return Class<ClairvoyanceListRenderer>
	 */
	Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(
			String key, Class<? extends PersistentObjectI> componentClass);

	/**
	 * return TreeModel for given key
	 * 
	 * @param key
	 * @return TreeModel
	 */
	TreeModel getTreeModelForKey(String key);

	/**
	 * return Object
	 * 
	 * @param key
	 * @return Object
	 */
	Object getValueForKey(String key);

	/**
	 * @param component
	 *            , value
	 */
	void valueChanged(CustomComponentInterface component, Object value);

	/**
	 * @param object
	 *            , key, value
	 */
	void valueChanged(PersistentObjectI object, String key, Object value);

	/**
	 * Handles a popup request from a mouse event over the given records.
	 */
	void handlePopupRequest(MouseEvent e, List<? extends PersistentObjectI> list);

	/**
	 * return true/false
	 * 
	 * @param permission
	 * @return true/false
	 */
	boolean can(int permission);

	/**
	 * return true/false
	 * 
	 * @param permission
	 * @param keyCode
	 * @return true/false
	 */
	boolean can(KeyCode keyCode, int permission);

	/**
	 * return isModal
	 * 
	 * @return isModal
	 */
	boolean isModal();
}
