/*
 * Lets the user pick a module for the course being edited, by national code or by title, and adds
 * it to the course on OK. The panel is its own CustomComponentListener: both ClairvoyanceField
 * widgets report selections to valueChanged. That method stores the module, notifies the other
 * field under the shared module key and updates validation and the OK button, and getValueForKey
 * returns the stored module for that key. The constructor only builds the widgets, and prepare
 * must then be called to hook the fields to this listener, set the initial validation and disable
 * OK. Both buttons close the sheet on the controller's frame and rerun its validation.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.event.CustomComponentListener;
import ish.event.CustomEventDispatcher;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.CourseEditController;
import ish.validation.ValidationFailure;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.TreeModel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class ModuleDialog extends JPanel implements CustomComponentListener
{

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ModuleDialog.class);

    private static final String MODULE = "module";
    /**
     * Failures shown on the fields: the code and name prompts apply while nothing is chosen, and
     * the duplicate message replaces both when the chosen module is already on the course.
     */
    private static final ValidationFailure CODE_VALIDATION = new ValidationFailure(ModuleDialog.class, MODULE, "Please enter the code");
    private static final ValidationFailure NAME_VALIDATION = new ValidationFailure(ModuleDialog.class, MODULE, "Please enter the name");
    private static final ValidationFailure MODULE_VALIDATION = new ValidationFailure(ModuleDialog.class, MODULE, "The module cannot be added twice");
    private CourseEditController controller;
    /**
     * Current selection shared by both fields; null until a field reports a value, and null again
     * whenever a field reports null.
     */
    private Module module;
    private JButton cancelButton;
    private ClairvoyanceField <Module> moduleTitile;
    private JPanel jPanel1;
    private ClairvoyanceField<Module> moduleCode;
    private JButton okayButton;


    public ModuleDialog(CourseEditController controller)
    {
        this.controller = controller;
        this.module = null;

        logger.debug("init");
        initComponents();
    }

    @Override
    public CayenneContext getContext()
    {
        // Uses the context of the course record being edited, so the duplicate check in
        // valueChanged compares objects within that one context.
        return controller.getRecord().getContext();
    }

    /**
     * Must be called after construction, before the user picks a module; without it the fields are
     * never given this panel as their listener, and OK keeps the enabled state a new JButton
     * starts with.
     */
    public void prepare()
    {
        moduleCode.setCustomComponentListener(this);
        moduleTitile.setCustomComponentListener(this);

        moduleCode.setValidation(CODE_VALIDATION);
        moduleTitile.setValidation(NAME_VALIDATION);

        okayButton.setEnabled(false);
    }

    @Override
    public void setVisible(boolean b)
    {
        // The superclass is shown first, and focus then moves to the national code field, only
        // when the panel becomes visible.
        super.setVisible(b);
        if (b)
        {
            moduleCode.requestFocusNow();
        }
    }

    @Override
    public void valueChanged(ish.view.components.CustomComponentInterface source, Object value)
    {
        logger.debug("module :" + module);
        logger.debug("value :" + value);

        // The selection is stored before the other field is notified, so a lookup of the module
        // key during that dispatch sees the new value; for example, a pick in moduleCode
        // dispatches to moduleTitile with the original source and key module.
        module = (Module) value;
        if (moduleCode.equals(source))
        {
            moduleTitile.dispatchEvent(new ish.event.CustomValueChangeEvent(source, "module"));
        }
        else
        {
            moduleCode.dispatchEvent(new ish.event.CustomValueChangeEvent(source, MODULE));
        }
        // Clearing the selection restores both missing-value prompts and disables OK; returning
        // here also keeps a null value away from the Persistent cast and the localObject call
        // below.
        if (module == null)
        {
            moduleCode.setValidation(CODE_VALIDATION);
            moduleTitile.setValidation(NAME_VALIDATION);
            okayButton.setEnabled(false);
            return;
        }
        // The chosen module is brought into the course's context before the contains test, so it
        // is compared with the course's modules within one context; a match shows the duplicate
        // failure on both fields and disables OK, and otherwise both failures are cleared and OK
        // is enabled.
        if (((Course)controller.getRecord()).getModules().contains(
                getContext().localObject((Persistent) value)))
        {
            moduleCode.setValidation(MODULE_VALIDATION);
            moduleTitile.setValidation(MODULE_VALIDATION);
            okayButton.setEnabled(false);
        }
        else
        {
            moduleCode.setValidation(null);
            moduleTitile.setValidation(null);
            okayButton.setEnabled(true);
        }
    }

    @Override
    public Object getValueForKey(String key)
    {
        // Only the module key is answered, with the current selection, which may be null; every
        // other key gets null.
        if (MODULE.equals(key))
        {
            return module;
        }
        else
        {
            return null;
        }
    }

    @Override
    public Map<String, ?> getChoicesForKey(String key)
    {
        return null;
    }

    @Override
    public CustomEventDispatcher getCustomEventDispatcher()
    {
        return null;
    }

    private void initComponents()
    {

        moduleCode = new ClairvoyanceField<> (Module.class);
        moduleTitile = new ClairvoyanceField<> (Module.class);
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        ish.view.components.Label warn = new ish.view.components.Label();
        // Added to the layout only when the offered-only preference is on, the same preference
        // that limits both fields to modules whose isOffered is true.
        warn.setText("Due to selected preference this field does not allow you to enter non-offered modules.");
        warn.setForeground(java.awt.Color.BLUE.darker());

        moduleCode.setLabelText("National code");
        moduleCode.setDisplayFieldPropertyKey("nationalCode");
        moduleCode.setOpaque(true);
        moduleCode.setPropertyKey(MODULE);
        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications())
        moduleCode.setExpression(ExpressionFactory.matchExp("isOffered", true));
        
        // The title list opens only after three typed characters; the code field keeps its default
        // threshold.
        moduleTitile.setCharsBeforeListShown(3);
        moduleTitile.setLabelText("Title");
        moduleTitile.setDisplayFieldPropertyKey("title");
        moduleTitile.setOpaque(true);
        moduleTitile.setPropertyKey(MODULE);
        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications())
            moduleTitile.setExpression(ExpressionFactory.matchExp("isOffered", true));
        
       
        okayButton.setText("OK");
        okayButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okayButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        // The code and title fields share the first row at 40 and 60 percent; skip 1 leaves the
        // first column empty, so Cancel and OK share a cell in the second column.
        setLayout(new MigLayout("wrap 2", "[grow, fill, 40%][grow, fill, 60%]", "[][]20:push[]"));
        add(moduleCode);
        add(moduleTitile);
        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications())
        add(warn, "span 2");
        add(cancelButton, "skip 1, split 3");
        add(okayButton);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Cancel closes the sheet and reruns validation without touching the course's modules.
        controller.getFrame().removeSheet();
        controller.processValidation();
    }

    /**
     * valueChanged enables OK only for a non-null module not yet on the course; this handler adds
     * it, closes the sheet, reruns validation and fires a modules change event with this panel as
     * its source.
     */
    private void okayButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        controller.getRecord().addToModules(module);
        controller.getFrame().removeSheet();
        controller.processValidation();
        controller.fireEvent(new ish.event.CustomValueChangeEvent(this, "modules"));
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {/* nothing to do */}

    @Override
    public DefaultFormatter getFormatterForKey(String key)
    {
        // A new DefaultFormatter is created for every key on each call.
        return new DefaultFormatter();
    }

    @Override
    public Expression getExpressionForKey(String key)
    {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {/* nothing to do */}

    @Override
    public void keyTyped(KeyEvent e)
    {/* nothing to do */}

    @Override
    public void keyPressed(KeyEvent e)
    {/* nothing to do */}

    @Override
    public void keyReleased(KeyEvent e)
    {/* nothing to do */}

    @Override
    public void handlePopupRequest(MouseEvent evt, List<? extends PersistentObjectI> selectedRows)
    {/* nothing to do */}

    @Override
    public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key, Class<? extends PersistentObjectI> entityClass)
    {
        // Delegates to the defaults for the entity class, with the key passed second.
        return PersistentObject.getDefaultClairvoyanceListModelForKey(entityClass, key);
    }

    @Override
    public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> entityClass)
    {
        return PersistentObject.getDefaultClairvoyanceListRendererForKey(entityClass, key);
    }

    @Override
    public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass, String key)
    {
        return null;
    }

    @Override
    public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> entityClass, String key)
    {
        return null;
    }

    @Override
    public void valueChanged(PersistentObjectI object, String property, Object value)
    {/* nothing to do */}

    @Override
    public boolean can(int mask)
    {
        // Both permission checks return true for every request.
        return true;
    }

    @Override
    public boolean can(KeyCode keyCode, int mask)
    {
        return true;
    }

    @Override
    public boolean isModal()
    {
        return true;
    }

    @Override
    public TreeModel getTreeModelForKey(String key)
    {
        return null;
    }

}
