package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.base.ch.ebanking.esr.ESRRecord;
import ch.elexis.core.model.InvoiceState;
import ch.elexis.data.Query;
import ch.elexis.data.Rechnung;
import ch.rgw.tools.TimeTool;

import java.util.List;

public class ESRUtil {
	
	public static List<ESRRecord> getESRRecords(TimeTool from, TimeTool to){
		Query<ESRRecord> qbe = new Query<ESRRecord>(ESRRecord.class);
		qbe.add("Datum", ">=", from.toString(9));
		qbe.add("Datum", "<=", to.toString(9));
		return qbe.execute();
	}
	
	/**
	 * Return true when the bill of the ESR Record has a current state 'InvoiceState#PAID' at the date of ESR Record date
	 * @param record the ESR Record
	 * @return Return true when the bill of the ESR Record has a current state 'Paid'
	 */
	public static boolean isPayingBill(ESRRecord record){
		// Only a status change traced on this same day counts; changes on earlier days give
		// UNKNOWN.
		TimeTool recordDate = new TimeTool(record.get("Datum"));
		Rechnung rechnung = record.getRechnung();
		if(rechnung != null && getStatusAtDate(rechnung, recordDate) == InvoiceState.PAID.numericValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Status of Elexis invoice at the specific date, returns InvoiceState#UNKNOWN if no status change is traced at this date.
	 */
	protected static int getStatusAtDate(Rechnung rechnung, TimeTool date){
		List<String> trace = rechnung.getTrace("Status\u00e4nderung");
		// Returned when no trace entry falls on the given date.
		int ret = InvoiceState.UNKNOWN.numericValue();
		// Reused for every entry; set() overwrites it each time.
		TimeTool tt = new TimeTool();
		for(String s : trace){
			// entries look like <date>,<time>: <status>
			String[] stm = s.split("\\s*:\\s");
			// Entries whose date part has no comma are skipped.
			if(stm != null && stm.length > 0 && stm[0].contains(",")) {
				String dateStr = stm[0].split(",")[0];
				if(dateStr != null && !dateStr.isEmpty() && tt.set(dateStr) && tt.isEqual(date)) {
					// The first entry on that date wins, even if later changes were traced the
					// same day.
					return Integer.parseInt(stm[1]);
				}
			}
		}
		return ret;
	}
}
