/*
 * Loads invoices (Rechnung) in a date range from the RECHNUNGEN table and derives report values
 * for each one: totals, TARMED and lab shares, paid, open and cancelled amounts, payment dates and
 * status. Many values come in two forms, one read from the invoice's current state and one "as of"
 * a date, built from the payments (Zahlung) dated on or before it. Cancellation is tested in two
 * ways: isStorno(rechnung) reads the current status, and isStorno(rechnung, date) asks
 * Rechnung.hasStornoBeforeDate. Payments whose remark starts with "Mahngebühr " are summed by
 * getChargeAmount and left out of the paid amount.
 */
package at.wellavo.medelexis.buchhaltung.model;

import at.wellavo.medelexis.buchhaltung.Messages;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.core.model.InvoiceState;
import ch.elexis.data.AccountTransaction;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Patient;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Verrechnet;
import ch.elexis.data.Zahlung;
import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class RechnungUtil {
	
	/**
	 * Selects non-deleted invoices whose RnDatum lies in the inclusive range of the two
	 * parameters, skipping rows that have both RnStatus '16' and Betrag '0'.
	 */
	public static String PS_GETBILLNONEMPTY = "SELECT ID FROM RECHNUNGEN " //$NON-NLS-1$
		+ "WHERE deleted='0' " //$NON-NLS-1$
		+ "AND  RnDatum >= ? " //$NON-NLS-1$
		+ "AND  RnDatum <= ? " //$NON-NLS-1$
		+ "AND NOT (RnStatus = '16' AND  Betrag = '0')"; //$NON-NLS-1$
	
	/**
	 * Uses the same filter as PS_GETBILLNONEMPTY, narrowed to one MandantID; that ID is bound
	 * first, so the two date parameters move to positions 2 and 3.
	 */
	public static String PS_MANDANT_GETBILLNONEMPTY = "SELECT ID FROM RECHNUNGEN " //$NON-NLS-1$
			+ "WHERE deleted='0' " //$NON-NLS-1$
			+ "AND MandantID = ? " //$NON-NLS-1$
			+ "AND  RnDatum >= ? " //$NON-NLS-1$
			+ "AND  RnDatum <= ? " //$NON-NLS-1$
			+ "AND NOT (RnStatus = '16' AND  Betrag = '0')"; //$NON-NLS-1$
	
	/**
	 * returns all Rechnungen between from and to
	 */
	public static List<Rechnung> getRechnungen(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		String query = (bOnlyActiveMandator) ? PS_MANDANT_GETBILLNONEMPTY : PS_GETBILLNONEMPTY;
		PreparedStatement preparedStatement = PersistentObject.getDefaultConnection().getPreparedStatement(query);
		List<Rechnung> ret = new ArrayList<Rechnung>();
		try {
			if(bOnlyActiveMandator) {
				// The mandator is whichever one ElexisEventDispatcher reports as selected when the
				// call is made, and both dates are bound as TimeTool format-9 strings.
				preparedStatement.setString(1, ElexisEventDispatcher.getSelectedMandator().getId());
				preparedStatement.setString(2, from.toString(9));
				preparedStatement.setString(3, to.toString(9));
			} else {
				preparedStatement.setString(1, from.toString(9));
				preparedStatement.setString(2, to.toString(9));
			}
			ResultSet results = preparedStatement.executeQuery();
			while (results != null && results.next()) {
				String billId = results.getString(1);
				ret.add(Rechnung.load(billId));
			}
		} catch (SQLException e) {
			// On an SQLException the error is logged and the bills read so far are returned, so
			// the caller gets the same kind of result as for an empty range.
			LoggerFactory.getLogger(RechnungUtil.class).error("Could not load bills", e); //$NON-NLS-1$
		} finally {
			// Releasing the statement in finally returns it to the default connection even when
			// binding or querying fails.
			PersistentObject.getDefaultConnection().releasePreparedStatement(preparedStatement);
		}
		return ret;
	}
	
	/**
	 * returns the patient to the rechnung
	 */
	public static Patient getPatient(Rechnung rechnung){
		return rechnung.getFall().getPatient();
	}
	
	/**
	 * get duration of treatment formated
	 */
	public static String getDurationOfTreatment(Rechnung rechnung){
		return rechnung.getDatumVon() + "-" + rechnung.getDatumBis(); //$NON-NLS-1$
	}
	
	/**
	 * returns the Empfaenger to the rechnung
	 */
	public static Kontakt getEmpfaenger(Rechnung rechnung){
		return rechnung.getFall().getGarant();
	}
	
	/**
	 * returns all Verrechnet related to the Invoice
	 */
	public static List<Verrechnet> getVerrechnet(Rechnung rechnung){
		List<Verrechnet> ret = new ArrayList<Verrechnet>();
		List<Konsultation> konsultationen = rechnung.getKonsultationen();
		for (Konsultation konsultation : konsultationen) {
			ret.addAll(konsultation.getLeistungen());
		}
		// The invoice's own services are used only when it has no consultations; otherwise only
		// the services of its consultations are counted.
		if(konsultationen.isEmpty()){
			List<Verrechnet> leistungen = rechnung.getLeistungen();
			ret.addAll(leistungen);
		}
		return ret;
	}
	
	public static String getDatum(Rechnung rechnung){
		TimeTool date = new TimeTool(rechnung.getDatumRn());
		return date.toString(11);
	}
	
	/**
	 * Returns the date of the first payment, in list order, whose remark is exactly "Storno"; if
	 * there is none, the unchanged new TimeTool() is formatted.
	 */
	public static String getStornoDatum(Rechnung rechnung){
		TimeTool stornoDate = new TimeTool();
		List<Zahlung> zahlungen = rechnung.getZahlungen();
		for (Zahlung zahlung : zahlungen) {
			if(zahlung.getBemerkung().equals("Storno")){ //$NON-NLS-1$
				stornoDate.set(zahlung.getDatum());
				break;
			}
		}
		return stornoDate.toString(11);
	}
	
	/**
	 * An invoice in the CANCELLED or DEPRECIATED state counts as 0; the overload below instead
	 * checks for a cancellation up to the given date.
	 */
	public static double getTotalAsDouble(Rechnung rechnung){
		if(isStorno(rechnung)){
			return 0;
		}
		return rechnung.getBetrag().doubleValue();
	}
	
	public static double getTotalAsDouble(Rechnung rechnung, TimeTool date){
		if(isStorno(rechnung, date)){
			return 0;
		}
		return rechnung.getBetrag().doubleValue();
	}
	
	/**
	 * Follows the same rule as getTotalAsDouble but returns text; a cancelled invoice yields the
	 * literal "0.0".
	 */
	public static String getTotal(Rechnung rechnung){
		if(isStorno(rechnung)){
			return "0.0"; //$NON-NLS-1$
		}
		return rechnung.getBetrag().getAmountAsString();
	}
	
	public static String getTotal(Rechnung rechnung, TimeTool date){
		if(isStorno(rechnung, date)){
			return "0.0"; //$NON-NLS-1$
		}
		return rechnung.getBetrag().getAmountAsString();
	}
	
	/**
	 * Sums the turnover of the invoice's services whose code system name contains "tarmed",
	 * ignoring case; the result is zero if the invoice was cancelled by the given date.
	 */
	public static Money getTarmedMoney(Rechnung rechnung, TimeTool date){
		if(isStorno(rechnung, date)){
			return new Money(0.0);
		} else {
			Money ret = new Money(0.0);
			List<Verrechnet> verrechnete = getVerrechnet(rechnung);
			for (Verrechnet verrechnet : verrechnete) {
				if(VerrechnetUtil.getCodesystemName(verrechnet).toLowerCase().contains("tarmed")){ //$NON-NLS-1$
					ret.addMoney(VerrechnetUtil.getUmsatz(verrechnet));
				}
			}
			return ret;
		}
	}
	
	/**
	 * Works like getTarmedMoney, but for code system names that contain "labor".
	 */
	public static Money getLaborMoney(Rechnung rechnung, TimeTool date){
		if(isStorno(rechnung, date)){
			return new Money(0.0);
		} else {
			Money ret = new Money(0.0);
			List<Verrechnet> verrechnete = getVerrechnet(rechnung);
			for (Verrechnet verrechnet : verrechnete) {
				if(VerrechnetUtil.getCodesystemName(verrechnet).toLowerCase().contains("labor")){ //$NON-NLS-1$
					ret.addMoney(VerrechnetUtil.getUmsatz(verrechnet));
				}
			}
			return ret;
		}
	}
	
	public static boolean wasStorno(Rechnung rechnung){
		List<Zahlung> zahlungen = rechnung.getZahlungen();
		for (Zahlung zahlung : zahlungen) {
			if(zahlung.getBemerkung().equals("Storno")){ //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	public static boolean isStorno(Rechnung rechnung){
		if(rechnung.getStatus() == InvoiceState.CANCELLED.numericValue()
			|| rechnung.getStatus() == InvoiceState.DEPRECIATED.numericValue()) {
			return true;
		}
		return false;
	}
	
	public static boolean isStorno(Rechnung rechnung, TimeTool date){
		return Rechnung.hasStornoBeforeDate(rechnung, date);
	}
	
	/**
	 * Adds only the negative amounts of payments whose remark starts with "Mahngebühr " (including
	 * the trailing space); for two such payments of -5 and +5 the result is -5.
	 */
	public static Money getChargeAmount(Rechnung rechnung){
		Money ret = new Money();
		List<Zahlung> zahlungen = rechnung.getZahlungen();
		for (Zahlung zahlung : zahlungen) {
			if(zahlung.getBemerkung().startsWith("Mahngebühr ")){ //$NON-NLS-1$
				Money charge = zahlung.getBetrag();
				if(charge.isNegative()) {
					ret.addMoney(charge);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Sums the payments remarked exactly "Storno" that are dated on or before the given date, that
	 * day included; zahlungDate is reused for each payment.
	 */
	public static Money getStornoAmount(Rechnung rechnung, TimeTool date){
		TimeTool zahlungDate = new TimeTool();
		Money ret = new Money();
		List<Zahlung> zahlungen = rechnung.getZahlungen();
		for (Zahlung zahlung : zahlungen) {
			zahlungDate.set(zahlung.getDatum());
			if(zahlungDate.isBeforeOrEqual(date)
				&& zahlung.getBemerkung().equals("Storno")) { //$NON-NLS-1$
				Money charge = zahlung.getBetrag();
				ret.addMoney(charge);
			}
		}
		return ret;
	}
	
	public static String getBezahlt(Rechnung rechnung){
		return rechnung.getAnzahlung().getAmountAsString();
	}
	
	public static String getBezahlt(Rechnung rechnung, TimeTool date){
		return getBezahltMoney(rechnung, date).getAmountAsString();
	}
	
	/**
	 * Sums every payment dated on or before the given date except the "Mahngebühr " ones, and
	 * "Storno" payments are included; payments of 30 and 20 plus a charge of -5 give 50.
	 */
	public static Money getBezahltMoney(Rechnung rechnung, TimeTool date){
		TimeTool zahlungDate = new TimeTool();
		Money ret = new Money();
		List<Zahlung> zahlungen = rechnung.getZahlungen();
		for (Zahlung zahlung : zahlungen) {
			zahlungDate.set(zahlung.getDatum());
			if(zahlungDate.isBeforeOrEqual(date)
			   && !zahlung.getBemerkung().startsWith("Mahngebühr ")) {
				ret.addMoney(zahlung.getBetrag());
			}
		}
		return ret;
	}
	
	/**
	 * Returns the latest payment date on or before the given date in format 11, keeping the first
	 * one seen when dates tie, or "" when no payment qualifies.
	 */
	public static String getBezahltDatum(Rechnung rechnung, TimeTool date){
		TimeTool ret = null;
		TimeTool zahlungDate = new TimeTool();
		List<Zahlung> zahlungen = rechnung.getZahlungen();
		for (Zahlung zahlung : zahlungen) {
			zahlungDate.set(zahlung.getDatum());
			if(zahlungDate.isBeforeOrEqual(date)) {
				if(ret == null) {
					ret = new TimeTool(zahlung.getDatum());
				} else if(zahlungDate.isAfter(ret)){
					ret = new TimeTool(zahlung.getDatum());
				}
			}
		}
		if(ret != null) {
			return ret.toString(11);
		}
		return ""; //$NON-NLS-1$
	}
	
	public static String getOffen(Rechnung rechnung){
		return rechnung.getOffenerBetrag().getAmountAsString();
	}
	
	public static String getOffen(Rechnung rechnung, TimeTool date){
		return getOffenMoney(rechnung, date).getAmountAsString();
	}
	
	/**
	 * Takes the invoice amount, or zero if the invoice was cancelled by the date, and subtracts
	 * getBezahltMoney; Betrag 100 with 30 paid gives 70, and the same invoice once cancelled gives
	 * -30.
	 */
	public static Money getOffenMoney(Rechnung rechnung, TimeTool date){
		Money amount;
		if(isStorno(rechnung, date)){
			amount = new Money();
		} else {
			amount = rechnung.getBetrag();
		}
		return amount.subtractMoney(getBezahltMoney(rechnung, date));
	}
	
	/**
	 * Works like getOffenMoney but always starts from Betrag, so a cancelled invoice of 100 with
	 * 30 paid still gives 70.
	 */
	public static Money getOffenMoneyIgnoreStorno(Rechnung rechnung, TimeTool date){
		Money amount = rechnung.getBetrag();
		return amount.subtractMoney(getBezahltMoney(rechnung, date));
	}
	
	public static int getStatus(Rechnung rechnung, TimeTool date){
		return getStatusAtDate(rechnung, date);
	}
	
	public static String getStatusText(Rechnung rechnung, TimeTool date){
		int status = getStatus(rechnung, date);
		// status 0 and 19 to 21 count as no bill
		if(status != 0 && (status < 19 || status > 21)) {
			return Messages.AlleLeistungen_Bill;
		} else {
			return Messages.AlleLeistungen_NoBill;
		}
	}
	
	/**
	 * Replays the "Statusänderung" trace. Each entry is split at optional whitespace, a colon and
	 * one whitespace, so "<date>, <time>: 4" gives "<date>, <time>" and "4". The text before the
	 * first comma is parsed as the date, and each entry dated on or before the given date
	 * overwrites ret, so the last qualifying entry in trace order wins, not the one with the
	 * latest date. Entries whose date cannot be set are skipped, and 0 means that no entry
	 * qualified.
	 */
	protected static int getStatusAtDate(Rechnung rechnung, TimeTool date){
		List<String> trace = rechnung.getTrace("Statusänderung"); //$NON-NLS-1$
		int ret = 0;
		TimeTool tt = new TimeTool();
		for (String s : trace) {
			String[] stm = s.split("\\s*:\\s"); //$NON-NLS-1$
			if (stm != null && stm.length > 0 && stm[0].contains(",")) { //$NON-NLS-1$
				String dateStr = stm[0].split(",")[0]; //$NON-NLS-1$
				if (dateStr != null && !dateStr.isEmpty() && tt.set(dateStr) && tt.isBeforeOrEqual(date)) {
					ret = Integer.parseInt(stm[1]);
				}
			}
		}
		// If the trace does not already give PAID, the status becomes PAID when account
		// transactions up to the date exist and their sum is exactly zero; an empty list leaves
		// the trace status as it is.
		if(ret != InvoiceState.PAID.numericValue()) {
			List<AccountTransaction> transactions =
					AccountTransactionUtil.getTransactions(rechnung, date);
			if(!transactions.isEmpty()){
				Money sum = new Money();
				for (AccountTransaction accountTransaction : transactions) {
					sum.addMoney(accountTransaction.getAmount());
				}
				if(sum.isZero()){
					return InvoiceState.PAID.numericValue();
				}
			}
		}
		return ret;
	}
	
}
