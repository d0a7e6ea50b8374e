/*
 * Lists account transactions in the selected range as a payment journal grouped by day.
 * createContent first sorts the transactions into dateMap by a formatted date string. It then
 * orders those day keys by parsing them back with TimeTool. For each day it writes one row per
 * transaction followed by a day-total row, and it ends with a grand-total row. Progress counts two
 * units per transaction: one when it is grouped and one when its row is written. The Nur aktueller
 * Mandant checkbox is passed to AccountTransactionUtil.getTransactions to restrict which
 * transactions are loaded.
 */
package at.wellavo.medelexis.buchhaltung.provider;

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
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class ZahlungsJournal extends AbstractTimeSeries {

	private static final String NAME = Messages.ZahlungsJournal_Name;
	
	/**
	 * Bound to the "Nur aktueller Mandant" checkbox through the GetProperty and SetProperty pair
	 * below.
	 */
	private boolean bOnlyActiveMandator;
	
	public ZahlungsJournal(){
		super(NAME);
	}
	
	@GetProperty(name="Nur aktueller Mandant", index=1, widgetType = WidgetTypes.BUTTON_CHECKBOX)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name="Nur aktueller Mandant", index=1)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}
	
	@Override
	public String getDescription() {
		return Messages.ZahlungsJournal_Description;
	}

	/**
	 * The rows below fill all thirteen cells by a running index, so the order of these headings
	 * must match the order of the writes.
	 */
	@Override
	protected List<String> createHeadings() {
		List<String> ret = new ArrayList<String>();
		ret.add(Messages.HeaderPaymentDate);
		ret.add(Messages.HeaderBillNumber);
		ret.add(Messages.HeaderBillDate);
		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderPatientCity);
		ret.add(Messages.HeaderReceiverName);
		ret.add(Messages.HeaderReceiverCity);
		ret.add(Messages.HeaderAmount);
		ret.add(Messages.HeaderType);
		ret.add(Messages.HeaderText);
		ret.add(Messages.HeaderDayTotal);
		ret.add(Messages.HeaderTotal);
		return ret;
	}

	/**
	 * Day string to transactions for one run. It is cleared on cancel and at the end so the next
	 * run starts empty. dateConv is one converter reused for every transaction.
	 */
	private HashMap<String, List<AccountTransaction>> dateMap = new HashMap<>();
	private TimeTool dateConv = new TimeTool();
	@Override
	protected IStatus createContent(IProgressMonitor monitor) {
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());
		List<AccountTransaction> transactions = AccountTransactionUtil.getTransactions(from, to, bOnlyActiveMandator);
		
		monitor.beginTask(NAME, transactions.size() * 2);
		
		for (AccountTransaction accountTransaction : transactions) {
			dateConv.set(accountTransaction.getDate());
			// The key is the toString(4) form of the date. It is also shown in the first column,
			// and transactions with the same key share one list.
			List<AccountTransaction> dayTransactions = dateMap.get(dateConv.toString(4));
			if(dayTransactions==null) {
				dayTransactions = new ArrayList<>();
				dateMap.put(dateConv.toString(4), dayTransactions);
			}
			dayTransactions.add(accountTransaction);
			
			monitor.worked(1);
			if(monitor.isCanceled()) {
				dateMap.clear();
				return Status.CANCEL_STATUS;
			}
		}
		
		Double totalSum = new Double(0);
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		
		List<String> sortedList = new ArrayList<>();
		sortedList.addAll(dateMap.keySet());
		// Keys are parsed back into TimeTool and compared as times, so days come out in time order
		// rather than text order.
		Collections.sort(sortedList, new Comparator<String>() {
			TimeTool t1 = new TimeTool();
			TimeTool t2 = new TimeTool();
			@Override
			public int compare(String arg0, String arg1) {
				t1.set(arg0);
				t2.set(arg1);
				return t1.compareTo(t2);
			}
		});
		
		for (String day : sortedList) {
			List<AccountTransaction> dayTransactions = dateMap.get(day); 
			Double daySum = new Double(0);
			for (AccountTransaction accountTransaction : dayTransactions) {
				try {
					Rechnung rechnung = accountTransaction.getRechnung();
					
					Comparable[] row = new Comparable[dataSet.getHeadings().size()];
					int index = 0;
					row[index++] = day;
					// Without a bill, "?" and six blanks fill the bill and patient columns, so the
					// amount still lands in cell 8.
					if (rechnung == null) {
						row[index++] = "?";
						row[index++] = "";
						row[index++] = "";
						row[index++] = "";
						row[index++] = "";
						row[index++] = "";
						row[index++] = "";
					} else {
						Patient patient = RechnungUtil.getPatient(rechnung);
						Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
						row[index++] = rechnung.getNr();
						row[index++] = RechnungUtil.getDatum(rechnung);
						row[index++] = PatientUtil.getId(patient);
						row[index++] = KontaktUtil.getName(patient);
						row[index++] = KontaktUtil.getOrt(patient);
						row[index++] = KontaktUtil.getName(empfaenger);
						row[index++] = KontaktUtil.getOrt(empfaenger);
					}
					// The amount is shown as given, but it is added to the day sum only after
					// round2Digits.
					row[index++] = NumberUtil.valueAsString(accountTransaction.getAmount().getAmount());
					row[index++] = AccountTransactionUtil.getType(accountTransaction);
					row[index++] = accountTransaction.getRemark();
					// Day total and grand total stay blank on transaction rows.
					row[index++] = "";
					row[index++] = "";
					result.add(row);
					
					daySum += NumberUtil.round2Digits(accountTransaction.getAmount().getAmount());
					monitor.worked(1);
				} catch (Exception e) {
					ElexisStatus es = new ElexisStatus(ElexisStatus.WARNING,
							"at.wellavo.medelexis.buchhaltung", 1,
							"Auswertung ZahlungsJournal.", e, 3);
					StatusManager.getManager().handle(es);
				}
			}
			
			// Day-total row: the date in cell 0 and the day sum in cell 11, under HeaderDayTotal.
			Comparable[] row = new Comparable[dataSet.getHeadings().size()];
			int index = 0;
			row[index++] = day;
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			row[index++] = NumberUtil.valueAsString(daySum);
			row[index++] = "";
			result.add(row);
			
			// Each day sum passes through round2Digits again before it is added to the grand
			// total.
			totalSum += NumberUtil.round2Digits(daySum);
		}
		
		// Written even when there are no transactions, in which case it shows a total of 0. Only
		// the last cell, HeaderTotal, is filled.
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = NumberUtil.valueAsString(totalSum);
		result.add(row);
			
		dataSet.setContent(result);
		monitor.done();
		
		dateMap.clear();
		return Status.OK_STATUS;
	}
	
}
