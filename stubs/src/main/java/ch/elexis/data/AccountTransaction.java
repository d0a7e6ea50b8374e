// Stand-in for the host's account booking ch.elexis.data.AccountTransaction (table KONTO, Betrag
// in Rappen, Account the account number or empty).
package ch.elexis.data;

import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;

public class AccountTransaction extends PersistentObject {
	protected AccountTransaction(String id){
		super(id);
	}

	@Override
	protected String getTableName(){
		return "KONTO";
	}

	public Money getAmount(){
		return new Money(Verrechnet.checkZero(get("Betrag")));
	}

	/** dd.MM.yyyy */
	public String getDate(){
		return new TimeTool(get("Datum")).toString(11);
	}

	public String getRemark(){
		return get("Bemerkung");
	}

	public Rechnung getRechnung(){
		String id = get("RechnungsID");
		return id == null || id.isEmpty() ? null : Rechnung.load(id);
	}

	public Account getAccount(){
		String number = get("Account");
		return number == null || number.trim().isEmpty() ? Account.UNKNOWN
				: new Account(Verrechnet.checkZero(number));
	}

	/** A booking account, by its number. */
	public static class Account {
		public static final Account UNKNOWN = new Account(-1);
		private final int numeric;

		Account(int numeric){
			this.numeric = numeric;
		}

		public int getNumeric(){
			return numeric;
		}
	}
}
