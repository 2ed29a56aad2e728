// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.math.Money;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.cayenne.access.types.ExtendedType;

/**
 * Stores {@link Money} in DECIMAL columns.
 */
public class MoneyType implements ExtendedType {

	public String getClassName() {
		return Money.class.getName();
	}

	public void setJdbcObject(PreparedStatement statement, Object value, int pos, int type, int scale) throws Exception {
		if (value == null) {
			statement.setNull(pos, type);
		} else {
			statement.setBigDecimal(pos, ((Money) value).toBigDecimal());
		}
	}

	public Object materializeObject(ResultSet rs, int index, int type) throws Exception {
		return money(rs.getBigDecimal(index));
	}

	public Object materializeObject(CallableStatement rs, int index, int type) throws Exception {
		return money(rs.getBigDecimal(index));
	}

	private static Money money(BigDecimal amount) {
		return amount == null ? null : new Money(amount);
	}
}
