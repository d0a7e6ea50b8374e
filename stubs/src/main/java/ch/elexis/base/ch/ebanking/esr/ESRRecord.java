// Stand-in for the host's payment-slip record ch.elexis.base.ch.ebanking.esr.ESRRecord (table
// ESRRECORDS: Datum yyyyMMdd, RechnungsID, Betrag in Rappen).
package ch.elexis.base.ch.ebanking.esr;

import ch.elexis.data.PersistentObject;
import ch.elexis.data.Rechnung;

public class ESRRecord extends PersistentObject {
	protected ESRRecord(String id){
		super(id);
	}

	@Override
	protected String getTableName(){
		return "ESRRECORDS";
	}

	public Rechnung getRechnung(){
		String id = get("RechnungsID");
		return id == null || id.isEmpty() ? null : Rechnung.load(id);
	}
}
