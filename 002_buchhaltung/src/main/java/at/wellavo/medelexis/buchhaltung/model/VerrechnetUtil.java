/*
 * Static helpers for billed service entries (Verrechnet). They collect the entries of
 * consultations in a date range, optionally limited to one mandator, and narrow them to those not
 * yet invoiced by a given day. They also compute an entry's revenue from its stored price and
 * scale fields, and classify entries by the class name in their "Klasse" field. The open-items
 * filter reuses the range collection, while the remaining methods work on single entries and share
 * no state.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Mandant;
import ch.elexis.data.Query;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerrechnetUtil {
	
	/**
	 * Queries consultations whose date lies between from and to, both bounds inclusive, and
	 * concatenates each consultation's entries in query order. With bOnlyActiveMandator set, only
	 * consultations of CoreHub.actMandant count. An empty query result yields
	 * Collections.emptyList(), which is immutable, so callers must not add to it.
	 */
	public static List<Verrechnet> getVerrechnet(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		Query<Konsultation> qbe = new Query<Konsultation>(Konsultation.class);
		
		qbe.add("Datum", ">=", from.toString(9));
		qbe.add("Datum", "<=", to.toString(9));
		if (bOnlyActiveMandator) {
			qbe.add("MandantID", "=", CoreHub.actMandant.getId());
		}
		
		List<Konsultation> konsultations = qbe.execute();
		if (!konsultations.isEmpty()) {
			ArrayList<Verrechnet> ret = new ArrayList<Verrechnet>();
			for (Konsultation konsultation : konsultations) {
				ret.addAll(konsultation.getLeistungen());
			}
			return ret;
		} else {
			return Collections.emptyList();
		}
		
	}
	
	/**
	 * Same query as the overload above, but always filtered by the given mandator, whose id is
	 * read unconditionally.
	 */
	public static List<Verrechnet> getVerrechnet(TimeTool from, TimeTool to, Mandant mandator){
		Query<Konsultation> qbe = new Query<Konsultation>(Konsultation.class);
		
		qbe.add("Datum", ">=", from.toString(9));
		qbe.add("Datum", "<=", to.toString(9));
		qbe.add("MandantID", "=", mandator.getId());
		
		List<Konsultation> konsultations = qbe.execute();
		if (!konsultations.isEmpty()) {
			ArrayList<Verrechnet> ret = new ArrayList<Verrechnet>();
			for (Konsultation konsultation : konsultations) {
				ret.addAll(konsultation.getLeistungen());
			}
			return ret;
		} else {
			return Collections.emptyList();
		}
		
	}
	
	/**
	 * Keeps an entry when its consultation has no invoice as of the to date, when that invoice
	 * counts as cancelled as of to, or when the invoice date lies after to. Entries whose
	 * consultation is null are dropped.
	 */
	public static List<Verrechnet> getVerrechnetOffen(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		List<Verrechnet> verrechnete = getVerrechnet(from, to, bOnlyActiveMandator);
		if(!verrechnete.isEmpty()) {
			ArrayList<Verrechnet> ret = new ArrayList<Verrechnet>();
			for (Verrechnet verrechnet : verrechnete) {
				Konsultation kons = verrechnet.getKons();
				if(kons != null) {
					Rechnung rechnung = KonsultationUtil.getRechnung(kons, to);
					if(rechnung == null) {
						ret.add(verrechnet);
					} else {
						TimeTool rnDate = new TimeTool(rechnung.getDatumRn());
						if(RechnungUtil.isStorno(rechnung, to)) {
							ret.add(verrechnet);
						}
						if(rnDate.isAfter(to)) {
							ret.add(verrechnet);
						}
					}
				}
			}
			return ret;
		} else {
			return Collections.emptyList();
		}
		
	}
	
	/**
	 * Multiplies tax points, point-value scale, both percentage scales and quantity, then rounds
	 * to an int for Money. For example VK_TP 10.5, VK_Scale 1, Scale 0, Scale2 50 and Zahl 2 give
	 * 10.5 × 1 × 1 × 0.5 × 2 = 10.5 before rounding. If the fields cannot be read, count stays 0
	 * and the result is zero.
	 */
	public static Money getUmsatz(Verrechnet verrechnet){
		double vk_tp = 0;
		double vk_scale = 1;
		double scale1 = 1;
		double scale2 = 1;
		int count = 0;
		
		String[] fields = new String[] {
			"VK_TP", "VK_Scale", "Scale", "Scale2", "Zahl"
		};
		String[] values = new String[fields.length];
		if (verrechnet.get(fields, values)) {
			try {
				// An unparsable value keeps the default of 0 tax points, or a scale of 1 for
				// VK_Scale below.
				vk_tp = Double.parseDouble(values[0]);
			} catch (NumberFormatException nfe) {}
			try {
				vk_scale = Double.parseDouble(values[1]);
			} catch (NumberFormatException nfe) {}
			scale1 = calcScaleFactor(values[2]);
			scale2 = calcScaleFactor(values[3]);
			count = Verrechnet.checkZero(values[4]);
		}
		
		return new Money(NumberUtil.round0Digits(vk_tp * vk_scale * scale1 * scale2
			* count).intValue());
	}
	
	/**
	 * Turns a percentage field into a factor: "50" gives 0.5. A value that checkZero returns as 0
	 * gives 1, so an unset scale does not wipe out the revenue.
	 */
	private static double calcScaleFactor(String value){
		int sca = Verrechnet.checkZero(value);
		if (sca == 0) {
			return 1;
		} else {
			return (double) sca / 100;
		}
	}
	
	/**
	 * Returns the part after the last dot of the stored class name, so "a.b.TarmedLeistung" gives
	 * "TarmedLeistung". A null or empty name, or one without a dot, gives "Unknown".
	 */
	public static String getCodesystemName(Verrechnet verrechnet){
		String fullname = verrechnet.get("Klasse");
		if (fullname != null && !fullname.isEmpty() && fullname.lastIndexOf('.') != -1) {
			return fullname.substring(fullname.lastIndexOf('.') + 1);
		}
		return "Unknown";
	}
	
	/**
	 * Retrieves the user {@link Kontakt} by referencing the 
	 * <i>userID</i> field of the {@link Verrechnet} invocation.
	 */
	public static Kontakt getUser(Verrechnet verrechnet){
		String userid = verrechnet.get("userID");
		return Kontakt.load(userid);
	}
	
	/**
	 * Quantity as shown in reports: the count weighted by the entry's secondary scale factor.
	 */
	public static double getZahl(Verrechnet verrechnet){
		return verrechnet.getZahl() * verrechnet.getSecondaryScaleFactor();
	}
	
	/**
	 * This and each following is* check match only the end of the stored class name, so any class
	 * whose name ends with the given suffix qualifies.
	 */
	public static boolean isTarmed(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("TarmedLeistung")) {
			return true;
		}
		return false;
	}
	
	public static boolean isLabor(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("Labor2009Tarif")) {
			return true;
		}
		return false;
	}
	
	public static boolean isEigenleistung(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("Eigenleistung"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isEigenartikel(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("Eigenartikel"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isArtikelstamm(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("ArtikelstammItem"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isMiGel(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("MiGelArtikel"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isPhysio(Verrechnet v){
		String className = v.get("Klasse");
		if(className != null && !className.isEmpty() && className.endsWith("PhysioLeistung"))
		{
			return true;
		}
		return false;
	}
}
