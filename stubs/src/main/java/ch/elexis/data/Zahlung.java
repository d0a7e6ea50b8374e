// Stand-in for the host's payment entity ch.elexis.data.Zahlung (table ZAHLUNGEN, Betrag in Rappen).
package ch.elexis.data;

import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;

public class Zahlung extends PersistentObject {
	protected Zahlung(String id){
		super(id);
	}

	@Override
	protected String getTableName(){
		return "ZAHLUNGEN";
	}

	public Money getBetrag(){
		return new Money(Verrechnet.checkZero(get("Betrag")));
	}

	/** dd.MM.yyyy */
	public String getDatum(){
		return new TimeTool(get("Datum")).toString(11);
	}

	public String getBemerkung(){
		return get("Bemerkung");
	}
}
