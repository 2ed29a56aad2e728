/*
 * Keeps the chosen course or product in two fields of its own and serves them back to the lookup
 * fields through getValueForKey. Every choice runs valueChanged, which keeps at most one of the
 * two set, refreshes the other fields, and checks the choice against the relations the edited
 * course already has. It enables OK only for a valid choice. OK runs addRelation, which makes the
 * relation in the controller's context, closes the sheet and fires a change of the related-courses
 * key, while Cancel only closes. Many of the remaining listener methods return null or do nothing,
 * and the rest defer to the controller or to PersistentObject defaults.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.event.CustomComponentListener;
import ish.event.CustomEventDispatcher;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseCourseRelation;
import ish.oncourse.cayenne.CourseProductRelation;
import ish.oncourse.cayenne.CourseRelation;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.CourseEditController;
import ish.validation.ValidationFailure;
import ish.view.components.CustomComponentInterface;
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

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * Sheet for relating another course, or a product, to the course being edited. The course is chosen by code or by
 * name (both fields are bound to the "course" key), the product by name; choosing one clears the other. This panel
 * acts as the listener of its fields.
 */
public class CourseRelationDialog extends JPanel implements CustomComponentListener {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CourseRelationDialog.class);

	private static final String COURSE = "course";
	private static final String PRODUCT = "product";

	private final CourseEditController controller;
	/**
	 * Owned by this panel and handed out by getCustomEventDispatcher.
	 */
	private final CustomEventDispatcher dispatcher = new CustomEventDispatcher();
	/**
	 * Both fields are null until the first choice. After any call to valueChanged, at most one of
	 * them is non-null.
	 */
	private Course course;
	private Product product;

	private ClairvoyanceField<Course> courseCode;
	private ClairvoyanceField<Course> courseName;
	private ClairvoyanceField<Product> productName;
	/**
	 * A field, so that prepare and valueChanged can enable or disable it after construction.
	 */
	private JButton okayButton;

	public CourseRelationDialog(CourseEditController controller) {
		this.controller = controller;
		initComponents();
	}

	/**
	 * Binds the fields to this panel; called once the sheet is shown. OK stays disabled until a course or product is
	 * chosen.
	 */
	public void prepare() {
		// initComponents sets no listeners, so prepare must run before a choice is reported here.
		// It also disables OK and puts focus in the course code field.
		courseCode.setCustomComponentListener(this);
		courseName.setCustomComponentListener(this);
		productName.setCustomComponentListener(this);
		okayButton.setEnabled(false);
		courseCode.requestFocusNow();
	}

	private void initComponents() {
		courseCode = new ClairvoyanceField<Course>(Course.class);
		courseCode.setLabelText("Course code");
		courseCode.setDisplayFieldPropertyKey("code");
		courseCode.setPropertyKey(COURSE);
		courseCode.setAllowsRecordCreation(false);

		courseName = new ClairvoyanceField<Course>(Course.class);
		courseName.setLabelText("Course name");
		courseName.setDisplayFieldPropertyKey("name");
		courseName.setCharsBeforeListShown(3);
		courseName.setPropertyKey(COURSE);
		courseName.setAllowsRecordCreation(false);

		productName = new ClairvoyanceField<Product>(Product.class);
		productName.setLabelText("or product");
		productName.setDisplayFieldPropertyKey("name");
		productName.setPropertyKey(PRODUCT);
		productName.setAllowsRecordCreation(false);

		okayButton = new JButton("OK");
		// The buttons use their own lambdas, which is why actionPerformed below does nothing.
		okayButton.addActionListener(e -> addRelation());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> close());

		// Course code and course name share row one at 40% and 60% of the width, and the product
		// lookup spans row two. The "20:push" gap pushes the buttons to the bottom. Cancel skips
		// the first column and splits the second cell with OK.
		setLayout(new MigLayout("wrap 2", "[grow, fill, 40%][grow, fill, 60%]", "[][]20:push[]"));
		add(courseCode);
		add(courseName);
		add(productName, "span 2");
		add(cancelButton, "skip 1, split 2");
		add(okayButton);
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		// Any key other than "course" is treated as the product. For example, a pick in the course
		// name field sets course and clears product, while a pick in the product field does the
		// reverse.
		if (COURSE.equals(source.getPropertyKey())) {
			course = (Course) value;
			product = null;
		} else {
			product = (Product) value;
			course = null;
		}
		// the other fields show the choice too
		for (ClairvoyanceField<?> field : new ClairvoyanceField<?>[] { courseCode, courseName, productName }) {
			if (field != source) {
				field.dispatchEvent(new CustomValueChangeEvent(this, field.getPropertyKey()));
			}
		}
		String problem = problem();
		// The failure is tied to the source field's key. It is then set only on the field or
		// fields that hold the current choice, and the others get null, which clears any earlier
		// failure.
		ValidationFailure failure = problem == null ? null : ValidationFailure.validationFailure(this, source.getPropertyKey(), problem);
		courseCode.setValidation(course == null ? null : failure);
		courseName.setValidation(course == null ? null : failure);
		productName.setValidation(product == null ? null : failure);
		// Clearing a field passes a null value, which leaves both course and product null and so
		// disables OK. An already-related pick also disables it, because problem() is then
		// non-null.
		okayButton.setEnabled((course != null || product != null) && problem == null);
	}

	/**
	 * @return why the chosen course or product cannot be related, or null
	 */
	private String problem() {
		// Scans every relation of the edited course. A course counts as already related whether it
		// appears on the from side or the to side. The self-relation check runs only after the
		// loop finds no match, and with nothing chosen the method returns null.
		Course record = controller.getRecord();
		for (CourseRelation relation : record.getRelatedCourses()) {
			if (course != null && relation instanceof CourseCourseRelation) {
				CourseCourseRelation r = (CourseCourseRelation) relation;
				if (course.equals(r.getFromCourse()) || course.equals(r.getToCourse())) {
					return "This course is already related.";
				}
			} else if (product != null && relation instanceof CourseProductRelation
					&& product.equals(((CourseProductRelation) relation).getProduct())) {
				return "This product is already related.";
			}
		}
		if (course != null && course.equals(record)) {
			return "A course cannot be related to itself.";
		}
		return null;
	}

	private void addRelation() {
		Course record = controller.getRecord();
		if (course != null) {
			// The edited course is always the from side of a new course relation. The relation is
			// only created in the controller's context here.
			CourseCourseRelation relation = getContext().newObject(CourseCourseRelation.class);
			relation.setFromCourse(record);
			relation.setToCourse(course);
		} else if (product != null) {
			CourseProductRelation relation = getContext().newObject(CourseProductRelation.class);
			relation.setCourse(record);
			relation.setProduct(product);
		}
		logger.debug("related " + (course != null ? course : product) + " to " + record);
		// close runs first, so the sheet is removed and validation is rerun before the
		// related-courses change is fired to the controller's listeners.
		close();
		controller.fireEvent(new CustomValueChangeEvent(this, Course.RELATED_COURSES_PROPERTY));
	}

	private void close() {
		// Shared by OK and Cancel: it removes the sheet and then asks the controller to validate
		// again.
		controller.getFrame().removeSheet();
		controller.processValidation();
	}

	/**
	 * The context of the course, in which the choices are looked up and the relation is made.
	 */
	@Override
	public CayenneContext getContext() {
		return controller.getContext();
	}

	@Override
	public Object getValueForKey(String key) {
		// Both course fields ask for "course", so they always show the same course. Any key other
		// than "course" or "product" gets null.
		return COURSE.equals(key) ? course : PRODUCT.equals(key) ? product : null;
	}

	@Override
	public CustomEventDispatcher getCustomEventDispatcher() {
		return dispatcher;
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		return null;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// A new formatter is returned on every call.
		return new DefaultFormatter();
	}

	@Override
	public Expression getExpressionForKey(String key) {
		return null;
	}

	@Override
	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key, Class<? extends PersistentObjectI> entityClass) {
		// The list model and the renderer below come from the PersistentObject defaults for the
		// entity class and key.
		return PersistentObject.getDefaultClairvoyanceListModelForKey(entityClass, key);
	}

	@Override
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key,
			Class<? extends PersistentObjectI> entityClass) {
		return PersistentObject.getDefaultClairvoyanceListRendererForKey(entityClass, key);
	}

	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		return null;
	}

	@Override
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		return null;
	}

	@Override
	public TreeModel getTreeModelForKey(String key) {
		return null;
	}

	@Override
	public void valueChanged(PersistentObjectI object, String key, Object value) {
		/* no tables in this sheet */
	}

	@Override
	public void handlePopupRequest(MouseEvent e, List<? extends PersistentObjectI> list) {
		/* no tables in this sheet */
	}

	@Override
	public boolean can(int permission) {
		// Both permission checks defer to the controller of the edited course.
		return controller.can(permission);
	}

	@Override
	public boolean can(KeyCode keyCode, int permission) {
		return controller.can(keyCode, permission);
	}

	@Override
	public boolean isModal() {
		// Always reports itself as modal.
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		/* nothing to do */
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		/* the buttons have their own listeners */
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
