/*
 * Renders a pair of Money values as a right-aligned HTML label. It shows the first value's ratio
 * to the second as a grey percentage in brackets, followed by the first value. Cells must hold
 * null or a Money[] with at least two entries; null shows empty text, and any other value type
 * throws NotImplementedException. formatBudgetRatio is public and static, so it can be called
 * without a renderer.
 */
package ish.oncourse.view.cell;

import ish.math.Money;
import ish.util.PercentFormatter;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class TableCellRendererCurrencyRatio extends TableCellRenderer {

    private boolean displayNull = true;
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRendererCurrencyRatio.class);

	public TableCellRendererCurrencyRatio() {
        this(true);
    }
    public TableCellRendererCurrencyRatio(boolean displayNull) {
        this.displayNull = displayNull;
    }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String result = "";
		if (value != null) {
			if (!(value instanceof Money[]))
				throw new NotImplementedException("this has not been implemented yet");
			Money m1 = ((Money[]) value)[0];
			Money m2 = ((Money[]) value)[1];
			result = formatBudgetRatio(m1, m2);
		}
		// A new label is returned on each call instead of the inherited one, so the base class's
		// text lookup and border are not used here.
		JLabel l = new JLabel();
		l.setOpaque(true);
		l.setHorizontalAlignment(JLabel.RIGHT);
		l.setText(result);
		return l;
	}

    @Override
    public int getTextAlignment() {
        return JLabel.RIGHT;
    }

    public static String formatBudgetRatio(Money m1, Money m2) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><body>");
		buffer.append("<font color=#999999>(");
		// A null or zero denominator formats zero instead of dividing. Example: m1 50 and m2 200
		// pass m1.divide(m2), which is 0.25, to PercentFormatter.
		if (m2 != null && !Money.ZERO.equals(m2)) {
			buffer.append(PercentFormatter.formatPercent(m1.divide(m2).toBigDecimal()));
		}
		else {
			buffer.append(PercentFormatter.formatPercent(BigDecimal.ZERO));
		}
		buffer.append(")</font>");
		// The first amount follows the bracket as Money's own toString.
		buffer.append(" " + m1);
		buffer.append("</body></html>");
		return buffer.toString();
	}

}
