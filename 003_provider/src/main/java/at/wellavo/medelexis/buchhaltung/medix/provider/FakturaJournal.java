/*
 * Produces an invoicing journal for the selected period. Each bill created in the period gives a
 * row with positive amounts, and each bill with a "Storno" account transaction in the period gives
 * a row with the same amounts negated. While the rows are built, Summer keeps running totals of
 * the bill amount and of the VAT groups, and a final row places these sums in the trailing summary
 * columns. createHeadings sets the two column counts that createContent relies on to pad rows and
 * to position the sums, so createHeadings must run before createContent.
 */
package at.wellavo.medelexis.buchhaltung.medix.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.AccountTransactionUtil;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.MwStUtil;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.PatientUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;

import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.AccountTransaction;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;
import ch.elexis.data.RnStatus;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.LoggerFactory;

public class FakturaJournal extends AbstractTimeSeries {
	
	private static final String NAME = Messages.FakturaJournal_Name;
	
	/**
	 * Number of columns up to and including the summary block (22). Per-bill rows are padded with
	 * empty strings up to this count.
	 */
	private int proAuswertungLength;
	/**
	 * Number of per-bill columns (15); the summary row leaves these empty and puts its sums after
	 * them.
	 */
	private int proRechnungLength;
	private boolean bOnlyActiveMandator;
	
	public FakturaJournal(){
		super(NAME);
	}
	
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}

	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		
		ret.add(Messages.HeaderBillDate);
		ret.add(Messages.HeaderBillNumber);
		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderPatientCity);
		ret.add(Messages.HeaderReceiverName);
		ret.add(Messages.HeaderReceiverCity);
		ret.add(Messages.HeaderBillTotal);
		ret.add(Messages.HeaderBillNoVat);
		ret.add(Messages.HeaderBillReducedVat);
		ret.add(Messages.HeaderBillVat);
		ret.add(Messages.HeaderBillState);
		ret.add("Rg-Buchungen");
		ret.add("Beh. Von");
		ret.add("Beh. Bis");
		
		// 15 per-bill headings have been added at this point, so the summary columns start at
		// index 15.
		proRechnungLength = ret.size();

		ret.add(Messages.HeaderSumBillTotal);
		ret.add(Messages.HeaderSumBillNoVat);
		ret.add(Messages.HeaderSumBillReducedVat);
		ret.add(Messages.HeaderSumBillVat);
		ret.add(Messages.HeaderSumReducedVat);
		ret.add(Messages.HeaderSumVat);
		ret.add(Messages.HeaderVatSales);
		// 15 per-bill columns plus 7 summary columns gives 22.
		proAuswertungLength = ret.size();
		
		return ret;
	}
	
	@Override
	public String getDescription(){
		return Messages.FakturaJournal_Description;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		// The period comes from the time-series base class and is converted to TimeTool for the
		// bill and transaction queries.
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());
		List<Rechnung> createdRechnungen = getCreatedRechnungen(from, to, bOnlyActiveMandator);
		List<Rechnung> stornoRechnungen = getStornoRechnungen(from, to, bOnlyActiveMandator);
		
		ArrayList<Comparable<?>[]> result = new ArrayList<>();
		
		Summer summer = new Summer();
		// The task size counts both lists, but only rows built successfully call worked, so
		// skipped or failing bills leave the monitor short.
		monitor.beginTask(NAME, createdRechnungen.size() + stornoRechnungen.size());
		long time = System.currentTimeMillis();
		
		for(Rechnung rechnung : createdRechnungen) {
			// Null entries and bills without a Fall are skipped silently; the storno loop below
			// applies the same test.
			if(rechnung != null && rechnung.getFall() != null) {
				try {
					Patient patient = RechnungUtil.getPatient(rechnung);
					Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
					MwStUtil.MwStStatistic vatStat = MwStUtil.getInfo(rechnung);
					Comparable[] row = new Comparable[dataSet.getHeadings().size()];
					
					// assure doubles are properly rounded
					Double diff = NumberUtil
						.round2Digits(RechnungUtil.getTotalAsDouble(rechnung, to) - vatStat.getNoneSum()
							- vatStat.getReducedSum() - vatStat.getNormalSum());
					
					int index = 0;
					// The row total and the Summer total use getBetrag, while diff above uses
					// getTotalAsDouble at the end date.
					double total = rechnung.getBetrag().doubleValue();
					summer.addTotal(total);
					String totalString = rechnung.getBetrag().getAmountAsString();
					summer.addVatNone(vatStat.getNoneSum());
					summer.addVatNormal(vatStat.getNormalSum());
					summer.addVatReduced(vatStat.getReducedSum());
					summer.addVatNormalPart(vatStat.getNormalPartSum());
					summer.addVatReducedPart(vatStat.getReducedPartSum());
					summer.addDiff(diff);
					
					row[index++] = RechnungUtil.getDatum(rechnung);
					row[index++] = rechnung.getNr();

					row[index++] = PatientUtil.getId(patient);
					row[index++] = KontaktUtil.getName(patient);
					row[index++] = KontaktUtil.getOrt(patient);
					
					row[index++] = KontaktUtil.getName(empfaenger);
					row[index++] = KontaktUtil.getOrt(empfaenger);

					row[index++] = totalString;
					row[index++] = NumberUtil.valueAsString(vatStat.getNoneSum());
					row[index++] = NumberUtil.valueAsString(vatStat.getReducedSum());
					row[index++] = NumberUtil.valueAsString(vatStat.getNormalSum());
					
					// Bill-state column, followed by the bookings column; created bills get fixed
					// texts here, while storno rows show the status history.
					row[index++] = "RG Erstellung";
					
					row[index++] = "Rn. erstellt";
					row[index++] = rechnung.getDatumVon();
					row[index++] = rechnung.getDatumBis();
					
					// fill remaining cells empty
					for(; index < proAuswertungLength; index++) {
						row[index] = ""; //$NON-NLS-1$
					}
					result.add(row);
					
					monitor.worked(1);
					if(monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				} catch(Exception e) {
					ElexisStatus status = new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung", 1, //$NON-NLS-1$
						"Auswertung FacturaJournal.", e, 3); //$NON-NLS-1$
					StatusManager.getManager().handle(status);
				}
			}
		}
		
		// Storno rows mirror created rows with every amount multiplied by -1. A bill created and
		// cancelled within the same period therefore appears twice and nets to zero in all sums.
		for(Rechnung rechnung : stornoRechnungen) {
			if(rechnung != null && rechnung.getFall() != null) {
				try {
					Patient patient = RechnungUtil.getPatient(rechnung);
					Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
					MwStUtil.MwStStatistic vatStat = MwStUtil.getInfo(rechnung);
					Comparable[] row = new Comparable[dataSet.getHeadings().size()];

					// assure doubles are properly rounded
					Double diff = NumberUtil
						.round2Digits(RechnungUtil.getTotalAsDouble(rechnung, to) - vatStat.getNoneSum()
							- vatStat.getReducedSum() - vatStat.getNormalSum());
					
					int index = 0;
					// A bill of 120.00 adds -120 to the total, and its cell shows "-" prepended to
					// the amount string.
					double total = rechnung.getBetrag().doubleValue() * -1;
					summer.addTotal(total);
					String totalString = "-" + rechnung.getBetrag().getAmountAsString(); //$NON-NLS-1$
					summer.addVatNone(vatStat.getNoneSum() * -1);
					summer.addVatNormal(vatStat.getNormalSum() * -1);
					summer.addVatReduced(vatStat.getReducedSum() * -1);
					summer.addVatNormalPart(vatStat.getNormalPartSum() * -1);
					summer.addVatReducedPart(vatStat.getReducedPartSum() * -1);
					summer.addDiff(diff * -1);
					
					// Storno rows are dated by the cancellation date, not the bill date.
					row[index++] = RechnungUtil.getStornoDatum(rechnung);
					row[index++] = rechnung.getNr();

					row[index++] = PatientUtil.getId(patient);
					row[index++] = KontaktUtil.getName(patient);
					row[index++] = KontaktUtil.getOrt(patient);
					
					row[index++] = KontaktUtil.getName(empfaenger);
					row[index++] = KontaktUtil.getOrt(empfaenger);

					row[index++] = totalString;
					row[index++] = NumberUtil.valueAsString(vatStat.getNoneSum() * -1);
					row[index++] = NumberUtil.valueAsString(vatStat.getReducedSum() * -1);
					row[index++] = NumberUtil.valueAsString(vatStat.getNormalSum() * -1);
					
					row[index++] = "RG Storno";
					
					// show the status change history of the bill
					row[index++] = getBookingsTrace(rechnung);
					row[index++] = rechnung.getDatumVon();
					row[index++] = rechnung.getDatumBis();
					
					// fill remaining cells empty
					for(; index < proAuswertungLength; index++) {
						row[index] = ""; //$NON-NLS-1$
					}
					result.add(row);
					
					monitor.worked(1);
					if(monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				} catch(Exception e) {
					ElexisStatus status = new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung", 1, //$NON-NLS-1$
						"Auswertung FacturaJournal.", e, 3); //$NON-NLS-1$
					StatusManager.getManager().handle(status);
				}
			}
		}
		// The summary row: the 15 per-bill cells are empty, then the seven sums follow in the
		// order of the summary headings.
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		for(; index < proRechnungLength; index++) {
			row[index] = ""; //$NON-NLS-1$
		}
		row[index++] = NumberUtil.valueAsString(summer.getSumTotal());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatNone());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatReduced());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatNormal());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatReducedPart());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatNormalPart());
		// The last summary column is the reduced plus the normal VAT group sum; for example 50 and
		// 55 give 105.
		row[index++] =
			NumberUtil.valueAsString(summer.getSumVatReduced() + summer.getSumVatNormal());
		result.add(row);
		
		LoggerFactory.getLogger(FakturaJournal.class).debug("calculation of rechnungen size: " //$NON-NLS-1$
			+ (createdRechnungen.size() + stornoRechnungen.size()) + " took " //$NON-NLS-1$
			+ ((System.currentTimeMillis() - time) / 1000l) + " seconds."); //$NON-NLS-1$
		
		dataSet.setContent(result);
		
		monitor.done();
		return Status.OK_STATUS;
	}
	
	/**
	 * Collects the bill of every transaction in the period whose remark equals "Storno" exactly
	 * (case-sensitive). A bill with several such transactions is added once per transaction.
	 */
	private List<Rechnung> getStornoRechnungen(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		List<AccountTransaction> transactions = AccountTransactionUtil.getTransactions(from, to, bOnlyActiveMandator);
		ArrayList<Rechnung> ret = new ArrayList<>();

		for(AccountTransaction accountTransaction : transactions) {
			if(accountTransaction.getRemark().equals("Storno")) { //$NON-NLS-1$
				ret.add(accountTransaction.getRechnung());
			}
		}
		return ret;
	}
	
	private List<Rechnung> getCreatedRechnungen(TimeTool from, TimeTool to, boolean bOnlyActiveMandator){
		return RechnungUtil.getRechnungen(from, to, bOnlyActiveMandator);
	}
	
	private Comparable<?> getBookingsTrace(Rechnung rechnung){
		List<String> trace = rechnung.getTrace("Status\u00e4nderung");
		StringBuilder sb = new StringBuilder();
		TimeTool date = new TimeTool();
		for(String string : trace) {
			// The pattern needs one whitespace character after the colon, so a colon inside a time
			// such as 10:30 does not split the entry; part 0 is the date and part 1 the status
			// number.
			String[] stm = string.split("\\s*:\\s");
			date.set(stm[0]);
			// The two branches differ only in the ", " separator, which is written before every
			// entry except the first.
			if(sb.length() == 0) {
				sb.append("[").append(date.toString(4)).append("] ")
					.append(RnStatus.getStatusText(Integer.parseInt(stm[1])));
			} else {
				sb.append(", ");
				sb.append("[").append(date.toString(4)).append("] ")
					.append(RnStatus.getStatusText(Integer.parseInt(stm[1])));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Running totals for the journal. Each add method rounds its value with
	 * NumberUtil.round2Digits before adding, so every sum is built from per-bill rounded values
	 * rather than rounded once at the end. Storno rows pass negated values, which lowers the
	 * totals.
	 */
	private class Summer {
		private Double sumTotal = new Double(0.0d);
		private Double sumVatNone = new Double(0.0d);
		private Double sumVatReduced = new Double(0.0d);
		private Double sumVatNormal = new Double(0.0d);
		private Double sumVatReducedPart = new Double(0.0d);
		private Double sumVatNormalPart = new Double(0.0d);
		
		private Double sumDiff = new Double(0.0d);
		
		public void addTotal(Double value){
			sumTotal += NumberUtil.round2Digits(value);
		}
		
		public void addDiff(Double value){
			sumDiff += NumberUtil.round2Digits(value);
		}
		
		public void addVatNone(Double value){
			sumVatNone += NumberUtil.round2Digits(value);
		}
		
		public void addVatReduced(Double value){
			sumVatReduced += NumberUtil.round2Digits(value);
		}
		
		public void addVatNormal(Double value){
			sumVatNormal += NumberUtil.round2Digits(value);
		}
		
		public void addVatReducedPart(Double value){
			sumVatReducedPart += NumberUtil.round2Digits(value);
		}
		
		public void addVatNormalPart(Double value){
			sumVatNormalPart += NumberUtil.round2Digits(value);
		}

		public Double getSumTotal(){
			return sumTotal;
		}
		
		public Double getSumDiff(){
			return sumDiff;
		}
		
		public Double getSumVatNone(){
			return sumVatNone;
		}
		
		public Double getSumVatReduced(){
			return sumVatReduced;
		}
		
		public Double getSumVatNormal(){
			return sumVatNormal;
		}
		
		public Double getSumVatReducedPart(){
			return sumVatReducedPart;
		}
		
		public Double getSumVatNormalPart(){
			return sumVatNormalPart;
		}
	}
}
