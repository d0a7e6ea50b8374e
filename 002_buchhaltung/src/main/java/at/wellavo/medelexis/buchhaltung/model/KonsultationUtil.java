package at.wellavo.medelexis.buchhaltung.model;

import at.wellavo.medelexis.buchhaltung.Messages;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Fall;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Query;
import ch.elexis.data.Rechnung;
import ch.rgw.tools.TimeTool;

import java.util.List;

public class KonsultationUtil {

	public static List<Konsultation> getKonsultation(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		Query<Konsultation> qbe = new Query<Konsultation>(Konsultation.class);
		// Both bounds are inclusive.
		qbe.add("Datum", ">=", from.toString(9));
		qbe.add("Datum", "<=", to.toString(9));
		if(bOnlyActiveMandator) {
			// Unlike the transaction query, the mandator filter here runs in the database query
			// itself.
			qbe.add("MandantID", "=", CoreHub.actMandant.getId());
		}
		return qbe.execute();
	}
	
	public static String getDatum(Konsultation konsultation){
		TimeTool date = new TimeTool(konsultation.getDatum());
		return date.toString(11);
	}
	
	/**
	 * Get "Abrechnungssystem" String of given Konsultation
	 * @param konsultation the Konsultation
	 * @return a String with "Abrechnungssystem" value or an empty String "" 
	 */
	public static String getAbrechnungsSystem(Konsultation konsultation){
		Fall fall = konsultation.getFall();
		if (fall != null) {
			return fall.getAbrechnungsSystem();
		} else {
			return "";
		}
	}
	
	/**
	 * Get text represents the status of the bill of given Konsultation at the given date
	 * @param konsultation the Konsultation
	 * @param date the date of status  at which status is valid
	 * @return the text represents current status at date
	 */
	public static String getStatusText(Konsultation konsultation, TimeTool date){
		Rechnung rechnung = konsultation.getRechnung();
		if (rechnung != null) {
			return RechnungUtil.getStatusText(rechnung, date);
		} else {
			/*
			 * if Konsultation is billed but no longer included on the invoice - typical by
			 * "Storno" - then the last of its former invoices is used.
			 */
			List<Rechnung> rechnungen = konsultation.getRechnungen();
			if (!rechnungen.isEmpty()) {
				// The last invoice in the list is taken as the most recent former invoice.
				Rechnung stornoRechnung = rechnungen.get((rechnungen.size() - 1));
				return RechnungUtil.getStatusText(stornoRechnung, date);
			} else {
				return Messages.AlleLeistungen_NoBill;
			}
		}
	}

	/**
	 * Returns the invoice with the latest date on or before 'to' that is not cancelled as of 'to',
	 * or null if there is none. When dates are equal, the first invoice found is kept because
	 * isAfter is strict.
	 */
	public static Rechnung getRechnung(Konsultation kons, TimeTool to) {
		Rechnung ret = null;
		// Lower bound. Invoices dated on or before this day are never chosen.
		TimeTool retDate = new TimeTool("01.01.1970");
		TimeTool prevDate = new TimeTool();
		List<Rechnung> rechnungen = kons.getRechnungen();
		for (Rechnung rechnung : rechnungen) {
			if (!RechnungUtil.isStorno(rechnung, to)) {
				// prevDate is mutated on every pass, so it must be copied before it is kept as
				// retDate.
				prevDate.set(rechnung.getDatumRn());
				if (prevDate.isBeforeOrEqual(to) && prevDate.isAfter(retDate)) {
					ret = rechnung;
					retDate = new TimeTool(prevDate);
				}
			}
		}
		return ret;
	}
}
