/*
 * Builds a payment journal for a time-series statistic. It loads the account transactions between
 * the start and end date, optionally limited by the active-mandator flag, and groups them by day
 * in dateMap. Days are then written in chronological order: one row per transaction, a day-sum row
 * after each day, and a grand-total row at the end. Rows are filled by position, so the order of
 * values in createContent must match createHeadings. Progress is reported as two units per
 * transaction.
 */
package at.wellavo.medelexis.buchhaltung.medix.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.AccountTransactionUtil;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.PatientUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;

import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.AccountTransaction;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class ZahlungsJournal extends AbstractTimeSeries {
	private static final String NAME = Messages.ZahlungsJournal_Name;
	
	/**
	 * Set through the checkbox property and passed as the filter flag to
	 * AccountTransactionUtil.getTransactions when content is built.
	 */
	private boolean bOnlyActiveMandator;
	
	public ZahlungsJournal(){
		super(NAME);
	}
	
	/**
	 * Getter and setter carry the same property name and index, which ties them to one checkbox
	 * property.
	 */
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyActiveMandator() {
		
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val) {
		bOnlyActiveMandator = val;
	}
	
	@Override
	public String getDescription() {
		return Messages.ZahlungsJournal_Description;
	}
	
	@Override
	protected List<String> createHeadings(){
		// The order fixes the 15 column positions; createContent writes every row by index, so
		// adding or moving a heading means changing each row builder to match.
		List<String> ret = new ArrayList<String>();
		ret.add(Messages.HeaderPaymentDate);
		ret.add(Messages.HeaderBillNumber);
		ret.add(Messages.HeaderBillDate);
		ret.add("Behandlungsdatum");
		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderPatientCity);
		ret.add(Messages.HeaderReceiverName);
		ret.add(Messages.HeaderReceiverCity);
		ret.add(Messages.HeaderAmount);
		ret.add(Messages.HeaderType);
		ret.add(Messages.HeaderText);
		ret.add("Konto");
		ret.add(Messages.HeaderDayTotal);
		ret.add(Messages.HeaderTotal);
		return ret;
	}
	
	/**
	 * Maps a day key, made by dateConv.toString(4), to that day's transactions; as a field it
	 * outlives a run, so it is cleared on cancel and after the content is set.
	 */
	private HashMap<String, List<AccountTransaction>> dateMap = new HashMap<String, List<AccountTransaction>>();
	private TimeTool dateConv = new TimeTool();
	
	protected IStatus createContent(IProgressMonitor monitor){
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());
		List<AccountTransaction> transactions =
			AccountTransactionUtil.getTransactions(from, to, bOnlyActiveMandator);
		// Total work is twice the transaction count: one unit while grouping and one for each row
		// built.
		monitor.beginTask(NAME, transactions.size() * 2);
		// group the transactions by day
		for(AccountTransaction accountTransaction : transactions) {

			dateConv.set(accountTransaction.getDate());
			List<AccountTransaction> dayTransactions = dateMap.get(dateConv.toString(4));
			if (dayTransactions == null) {
				dayTransactions = new ArrayList<AccountTransaction>();
				dateMap.put(dateConv.toString(4), dayTransactions);
			}
			dayTransactions.add(accountTransaction);
			monitor.worked(1);
			// Cancellation is checked only in this grouping loop; the row-building phase runs to
			// the end once started.
			if (monitor.isCanceled()) {
				dateMap.clear();
				return Status.CANCEL_STATUS;
			}
		}
		Double totalSum = new Double(0);
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		List<String> sortedList = new ArrayList<String>();
		sortedList.addAll(dateMap.keySet());
		// Keys are parsed back into TimeTool values and compared as dates, so day order is
		// chronological whatever the string format; the comparator reuses its own two TimeTools
		// for every comparison.
		Collections.sort(sortedList, new Comparator<String>() {
			TimeTool t1 = new TimeTool();
			TimeTool t2 = new TimeTool();
			@Override
			public int compare(String arg0, String arg1){
				t1.set(arg0);
				t2.set(arg1);
				return t1.compareTo(t2);
			}
		});
		Iterator<String> iterator = sortedList.iterator();
		while (iterator.hasNext()) {
			String day = iterator.next();
			List<AccountTransaction> dayTransactions = dateMap.get(day);
			Double daySum = new Double(0);
			for(AccountTransaction accountTransaction : dayTransactions) {
				try {
					Rechnung rechnung = accountTransaction.getRechnung();
					// Row length comes from the headings (15), and index walks the columns in
					// heading order.
					Comparable[] row = new Comparable[dataSet.getHeadings().size()];
					int index = 0;
					row[index++] = day;
					// Without a bill, the bill number shows "?" and the next seven columns stay
					// empty, so index reaches 9 in both branches.
					if (rechnung == null) {
						row[index++] = "?"; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
						row[index++] = ""; //$NON-NLS-1$
					} else {
						Patient patient = RechnungUtil.getPatient(rechnung);
						Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
						
						row[index++] = rechnung.getNr();
						row[index++] = RechnungUtil.getDatum(rechnung);
						row[index++] = RechnungUtil.getDurationOfTreatment(rechnung);
						row[index++] = PatientUtil.getId(patient);
						row[index++] = KontaktUtil.getName(patient);
						row[index++] = KontaktUtil.getOrt(patient);
						row[index++] = KontaktUtil.getName(empfaenger);
						row[index++] = KontaktUtil.getOrt(empfaenger);
					}
					// Amount, type, remark and account fill columns 9 to 12; the day-total and
					// total columns stay empty on transaction rows, leaving index at 15.
					row[index++] = NumberUtil.valueAsString(accountTransaction.getAmount().getAmount());
					row[index++] = AccountTransactionUtil.getType(accountTransaction);
					row[index++] = accountTransaction.getRemark();
					row[index++] = getKonto(accountTransaction);
					row[index++] = ""; //$NON-NLS-1$
					row[index++] = ""; //$NON-NLS-1$

					result.add(row);
					// Each amount is rounded to two digits before it is added to the day sum.
					daySum += NumberUtil.round2Digits(accountTransaction.getAmount().getAmount());
	
					monitor.worked(1);

				} catch (Exception ex) {
					// A failing transaction is logged as a warning and skipped: it adds no row,
					// does not count toward the day sum and reports no progress unit.
					ElexisStatus status =
						new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung",
							1, "Auswertung ZahlungsJournal.", ex,
							3);
					StatusManager.getManager().handle(status);
				}
			}
			// Day-sum row: the day in column 0, twelve empty columns, the day sum in column 13 and
			// an empty total column.
			Comparable[] row = new Comparable[dataSet.getHeadings().size()];
			int index = 0;
			row[index++] = day;
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = ""; //$NON-NLS-1$
			row[index++] = NumberUtil.valueAsString(daySum);
			row[index++] = ""; //$NON-NLS-1$
			result.add(row);
			// The grand total adds up the day sums, each rounded to two digits.
			totalSum += NumberUtil.round2Digits(daySum);
		}
		// The total row is appended even when no transactions were found; the total then stays 0.
		// Fourteen empty columns are followed by the total in column 14.
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = ""; //$NON-NLS-1$
		row[index++] = NumberUtil.valueAsString(totalSum);
		result.add(row);
		
		dataSet.setContent(result);
		monitor.done();
		// The map is cleared only after setContent, because the rows already hold all the values
		// they need.
		dateMap.clear();
		return Status.OK_STATUS;
	}
	

	/**
	 * Returns an empty string for a missing or UNKNOWN account; otherwise it returns the account's
	 * numeric code as text.
	 */
	private String getKonto(AccountTransaction accountTransaction){
		AccountTransaction.Account account = accountTransaction.getAccount();
		if (account == null || account == AccountTransaction.Account.UNKNOWN) {
			return ""; //$NON-NLS-1$
		}
		return Integer.toString(account.getNumeric());
	}
}
