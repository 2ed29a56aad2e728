package ish.oncourse.jobs;

import static org.junit.Assert.assertFalse;

import ish.common.types.AttendanceType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.view.cell.TableCellRendererBoolean;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The states that only an image shows can be told apart on screen.
 */
public class IconsTest {

	/**
	 * A ticked and an unticked yes/no cell, an attended and an absent mark, and the status of a cancelled and an open class
	 * paint different pixels.
	 */
	@Test
	public void statesShownByImagesDiffer() throws Exception {
		// Swing components are made and painted on the event dispatch thread; the callable returns
		// null only to fit onEdt.
		TestClient.onEdt(() -> {
			JTable table = new JTable(1, 1);
			TableCellRendererBoolean renderer = new TableCellRendererBoolean();
			int[] unticked = paint(renderer.getTableCellRendererComponent(table, Boolean.FALSE, false, false, 0, 0));
			int[] ticked = paint(renderer.getTableCellRendererComponent(table, Boolean.TRUE, false, false, 0, 0));
			assertFalse("a ticked cell looks like an unticked one", Arrays.equals(unticked, ticked));

			int[] attended = paint(new JLabel((Icon) attendance(AttendanceType.ATTENDED).getValueForKey(Attendance.ATTENDANCE_ICON)));
			int[] absent = paint(new JLabel((Icon) attendance(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON)
					.getValueForKey(Attendance.ATTENDANCE_ICON)));
			assertFalse("an attended mark looks like an absent one", Arrays.equals(attended, absent));

			CourseClass cancelled = new CourseClass();
			cancelled.setIsCancelled(true);
			// A new class and the cancelled one differ only by setIsCancelled, so a difference in
			// pixels comes from that flag.
			int[] open = paint(new JLabel(new CourseClass().getStatusIcon()));
			assertFalse("a cancelled class looks like an open one", Arrays.equals(open, paint(new JLabel(cancelled.getStatusIcon()))));
			return null;
		});
	}

	private static Attendance attendance(AttendanceType type) {
		Attendance attendance = new Attendance();
		attendance.setAttendanceType(type);
		return attendance;
	}

	/**
	 * @return the pixels of the component painted at 24x18
	 */
	private static int[] paint(Component component) {
		BufferedImage image = new BufferedImage(24, 18, BufferedImage.TYPE_INT_ARGB);
		// A new component has zero size and paints nothing; without this every state gives the
		// same blank pixels and each assertion fails.
		component.setSize(image.getWidth(), image.getHeight());
		Graphics2D g = image.createGraphics();
		component.paint(g);
		g.dispose();
		// Gives 24 x 18 = 432 ARGB ints, row by row, so two arrays compare pixel for pixel.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}
}
