/*
 * Maintains taxes through the client. The test first commits one liability and one asset account,
 * then creates a tax in the tax list's editor by typing and picking values by property key, and
 * saves it. It then reads the saved tax back by its code and checks the stored rate, description
 * and payable account, and finally waits for the list to show the new tax.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;

import ish.common.types.AccountType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;

import java.math.BigDecimal;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * E13: maintain taxes.
 */
public class TaxTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void e13_createTax() throws Exception {
		CayenneContext context = TestClient.context();
		// One account of each type, so that both the payable and the receivable pickers have an
		// account to offer.
		for (AccountType type : new AccountType[] { AccountType.LIABILITY, AccountType.ASSET }) {
			Account account = context.newObject(Account.class);
			account.setType(type);
			// The code is "13-" plus the type's database value, and the picker labels chosen below
			// are the description followed by this code, such as "GST Liability 13-2", so those
			// labels depend on these values.
			account.setAccountCode("13-" + type.getDatabaseValue());
			account.setDescription("GST " + type.getDisplayName());
		}
		// Committed before the editor opens, so the account pickers can list them.
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TAXES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "taxCode", "T13");
		TestClient.type(editor, "rate", "12.5");
		TestClient.type(editor, "description", "Test tax");
		TestClient.choose(editor, "payableToAccount", "GST Liability 13-2");
		TestClient.choose(editor, "receivableFromAccount", "GST Asset 13-1");
		TestClient.save(editor);

		// Reads the saved tax with a fresh query by its code; if the save failed the result is
		// empty and get(0) throws.
		Tax tax = (Tax) TestClient.context().performQuery(
				new SelectQuery(Tax.class, ExpressionFactory.matchExp(Tax.TAX_CODE_PROPERTY, "T13"))).get(0);
		// The rate typed as 12.5 is stored as the fraction 0.125; compareTo ignores scale, so a
		// stored 0.1250 still passes where equals would fail.
		assertEquals(0, new BigDecimal("0.125").compareTo(tax.getRate()));
		assertEquals("Test tax", tax.getDescription());
		assertEquals("13-2", tax.getPayableToAccount().getAccountCode());
		// The last check waits for the list to catch up with the saved tax.
		TestClient.waitFor(() -> list.selectedRecords().stream().anyMatch(t -> "T13".equals(((Tax) t).getTaxCode())));
	}
}
