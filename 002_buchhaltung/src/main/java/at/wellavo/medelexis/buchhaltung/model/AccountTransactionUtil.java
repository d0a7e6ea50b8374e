/*
 * Loads account transactions from the database, either within an inclusive date range, optionally
 * limited to invoices of the active mandator, or for one invoice up to a date. Each transaction
 * can also be classified into a short type code.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.AccountTransaction;
import ch.elexis.data.Query;
import ch.elexis.data.Rechnung;
import ch.rgw.tools.IFilter;
import ch.rgw.tools.TimeTool;

import java.util.List;

public class AccountTransactionUtil {
	
	public static List<AccountTransaction> getTransactions(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		Query<AccountTransaction> qbe = new Query<AccountTransaction>(AccountTransaction.class);
		qbe.add("Datum", ">=", from.toString(9));
		qbe.add("Datum", "<=", to.toString(9));
		if (bOnlyActiveMandator) {
			// The filter checks each loaded result and drops any transaction that has no invoice
			// or whose invoice has no mandator.
			qbe.addPostQueryFilter(new IFilter() {
				// The mandator id is read once, when the filter is built during this call, not per
				// element.
				String mandantId = CoreHub.actMandant.getId();
				
				@Override
				public boolean select(Object element) {
					AccountTransaction transaction = (AccountTransaction) element;
					Rechnung rechnung = transaction.getRechnung();
					if(rechnung != null && rechnung.getMandant() != null) {
						return rechnung.getMandant().getId().equals(mandantId);
					}
					return false;
				}
			});
		}
		return qbe.execute();
	}
	
	public static List<AccountTransaction> getTransactions(Rechnung rechnung, TimeTool to){
		Query<AccountTransaction> qbe = new Query<AccountTransaction>(AccountTransaction.class);
		qbe.add("RechnungsID", "=", rechnung.getId());
		qbe.add("Datum", "<=", to.toString(9));
		return qbe.execute();
	}
	
	/**
	 * Return the transaction 'type',
	 * <li> FA negative amount
	 * <li> ST remark containing "storno"
	 * <li> ZA others
	 * 
	 * @param transaction
	 *            an account transaction
	 * @return the transaction type as string
	 */
	public static String getType(AccountTransaction transaction){
		// The checks run in order, so a negative amount is reported as FA even if its remark
		// mentions storno. The remark match ignores case.
		if(transaction.getAmount().isNegative()) {
			return "FA";
		} else if(transaction.getRemark().toLowerCase().contains("storno")) {
			return "ST";
		}
		return "ZA";
	}
}
