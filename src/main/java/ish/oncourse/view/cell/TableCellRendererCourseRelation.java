/*
 * Renders a course relation cell as the name of the related item. For a CourseCourseRelation this
 * is the to-course or from-course, chosen by orginatingCourseTo, and for a CourseProductRelation
 * it is the product. A missing item shows "not selected", and any other value, null included,
 * shows the row number, the word error and the value.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.CourseCourseRelation;
import ish.oncourse.cayenne.CourseProductRelation;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererCourseRelation extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRendererCourseRelation.class);

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, 
            int row, int column) {

        setOpaque(true);
        setHorizontalAlignment(JLabel.LEFT);
        setBorder(new EmptyBorder(0,2,0,2));
        if(value instanceof CourseCourseRelation) {
            CourseCourseRelation cr = (CourseCourseRelation)value;
            if(cr.orginatingCourseTo) {
                if(cr.getToCourse() == null) {
                    setText("not selected");
                } else {
                    setText(cr.getToCourse().getName());
                }	
            } else {
                if(cr.getFromCourse() == null) {
                    setText("not selected");
                } else {
                    setText(cr.getFromCourse().getName());
                }
            }
        } else if(value instanceof CourseProductRelation) {
            CourseProductRelation cr = (CourseProductRelation)value;
            if(cr.getProduct() == null) {
                setText("not selected");
            } else {
                setText(cr.getProduct().getName());
            }
        } else {
            // Example: a null value in row 2 shows "2 error null".
            setText(row + " error " + value);
        }
        return this;
    }
}
