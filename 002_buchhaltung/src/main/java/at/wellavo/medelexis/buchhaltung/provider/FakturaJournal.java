/*
 * Produces a billing journal for the start and end dates provided by AbstractTimeSeries. Each bill
 * gets a row with patient, receiver, total, VAT breakdown, status and a rounding difference, and a
 * final row holds the totals. createHeadings records two column counts that createContent uses to
 * pad bill rows and the sum row, so the headings must be created before the content. For each bill
 * a Summer accumulates the amounts, each rounded to two digits. Bills cancelled as of the end date
 * use an empty MwStStatistic instead of one from MwStUtil.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.MwStUtil;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.PatientUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;

import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;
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

/**
 * Faktura Journal provider.
 * 
 * Lists the bills of the selected period with their VAT statistics
 * (calculated by {@link MwStUtil}) and adds a sum row.
 */
@SuppressWarnings("restriction")
public class FakturaJournal extends AbstractTimeSeries {
	
	private final static String NAME = Messages.FakturaJournal_Name;
	/**
	 * Number of all columns, bill columns plus sum columns: 13 + 8 = 21 once createHeadings has
	 * run.
	 */
	private int proAuswertungLength;
	/**
	 * Number of bill columns (13). The sum row leaves exactly these cells empty.
	 */
	private int proRechnungLength;
	private boolean bOnlyActiveMandator;

	/**
	 * Create the provider.
	 */
	public FakturaJournal(){
		super(NAME);
	}

	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyActiveMandator(){
		return this.bOnlyActiveMandator;
	}

	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		this.bOnlyActiveMandator = val;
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
		ret.add(Messages.HeaderBillDiff);
		
		// At this point the list holds the 13 bill headings.
		proRechnungLength = ret.size();
		
		// sum headers
		ret.add(Messages.HeaderSumBillTotal);
		ret.add(Messages.HeaderSumBillNoVat);
		ret.add(Messages.HeaderSumBillReducedVat);
		ret.add(Messages.HeaderSumBillVat);
		ret.add(Messages.HeaderSumReducedVat);
		ret.add(Messages.HeaderSumVat);
		ret.add(Messages.HeaderVatSales);
		ret.add(Messages.HeaderSumDiff);
		
		// At this point the list holds 21 headings, the 13 bill headings and the 8 sum headings.
		proAuswertungLength = ret.size();
		
		return ret;
	}
	
	@Override
	public String getDescription(){
		return Messages.FakturaJournal_Description;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		// The framework's Calendar bounds are converted to TimeTool through their millisecond
		// values, because RechnungUtil takes TimeTool.
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());
		
		List<Rechnung> rechnungen = RechnungUtil.getRechnungen(from, to, bOnlyActiveMandator);		
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		Summer summer = new Summer();
		// A single empty statistic is reused for every cancelled bill. No VAT split is taken from
		// MwStUtil for those bills.
		MwStUtil.MwStStatistic emptyStat = new MwStUtil.MwStStatistic();
		MwStUtil.MwStStatistic vatStat;
		
		monitor.beginTask(NAME, rechnungen.size());
		long time = System.currentTimeMillis();
		
		for (Rechnung rechnung : rechnungen) {
			try {
				Patient patient = RechnungUtil.getPatient(rechnung);
				Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
				
				// Cancellation is judged as of the period end, so a bill cancelled after that date
				// is still treated as active here.
				if (RechnungUtil.isStorno(rechnung, to)) {
					vatStat = emptyStat;
				}else{
					vatStat = MwStUtil.getInfo(rechnung);
				}
				
				// create row data
				Comparable[] row = new Comparable[dataSet.getHeadings().size()];
				int index = 0;
				
				// the rounded double returned value ...
				Double diff = NumberUtil.round2Digits(RechnungUtil.getTotalAsDouble(rechnung, to)
					- vatStat.getNoneSum() - vatStat.getReducedSum() - vatStat.getNormalSum());
				
				// integrate /add the results into the summery
				summer.addTotal(RechnungUtil.getTotalAsDouble(rechnung, to));
				// Summer rounds each value to two digits before adding, so every total is a sum of
				// rounded amounts.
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
				// The total cell holds what getTotal returns; the three VAT cells hold strings
				// formatted by NumberUtil.
				row[index++] = RechnungUtil.getTotal(rechnung, to);
				row[index++] = NumberUtil.valueAsString(vatStat.getNoneSum());
				row[index++] = NumberUtil.valueAsString(vatStat.getReducedSum());
				row[index++] = NumberUtil.valueAsString(vatStat.getNormalSum());
				row[index++] = RechnungUtil.getStatusText(rechnung, to);
				// The difference is the total minus the three VAT base sums, rounded to two
				// digits. For example, a total of 100.00 with none 40.00, reduced 30.00 and normal
				// 29.99 gives 0.01.
				row[index++] = diff;
				
				// sum columns stay empty in bill rows
				for (; index < proAuswertungLength; ) {
					row[index++] = "";
				}
				result.add(row);
				
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			} catch (Exception e) {
				// A failing bill is reported as a warning and the loop continues with the next
				// bill.
				ElexisStatus status =
					new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung",
						1, "Auswertung FacturaJournal.", e,
						3);
				StatusManager.getManager().handle(status);
			}
		}
		
		// add the auswertung row
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		// bill columns stay empty in the sum row
		for (; index < proRechnungLength; ) {
			row[index++] = "";
		}
		
		row[index++] = NumberUtil.valueAsString(summer.getSumTotal());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatNone());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatReduced());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatNormal());
		// The reduced VAT part comes before the normal part, matching the order of
		// HeaderSumReducedVat and HeaderSumVat.
		row[index++] = NumberUtil.valueAsString(summer.getSumVatReducedPart());
		row[index++] = NumberUtil.valueAsString(summer.getSumVatNormalPart());
		// VAT sales is the sum of the reduced and normal base amounts; amounts without VAT are
		// excluded.
		row[index++] =
			NumberUtil.valueAsString(summer.getSumVatReduced() + summer.getSumVatNormal());
		row[index++] = NumberUtil.valueAsString(summer.getSumDiff());
		
		result.add(row);
		// and log the calculation time.
		LoggerFactory
			.getLogger(FakturaJournal.class)
			.debug(
				new StringBuilder("calculation of rechnungen size: ").append(rechnungen.size())
					.append(" took ")
					.append((System.currentTimeMillis() - time) / 1000) //$NON-NLS-1$
					.append(" seconds.").toString()); //$NON-NLS-1$
		
		// Content is replaced only when the loop ends without cancellation.
		dataSet.setContent(result);
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Summer class to store and recall summen, based on type Double.
	 */
	private class Summer {
		
		private Double sumTotal = new Double(0);
		private Double sumVatNone = new Double(0);
		private Double sumVatReduced = new Double(0);
		private Double sumVatNormal = new Double(0);
		private Double sumVatReducedPart = new Double(0);
		private Double sumVatNormalPart = new Double(0);
		private Double sumDiff = new Double(0);
		
		public void addTotal(Double value){
			// Rounding happens on each addition, not on the final sum. Adding 1.005 and 2.004
			// therefore adds the two rounded values instead of rounding 3.009.
			this.sumTotal = sumTotal + NumberUtil.round2Digits(value);
		}
		
		public void addDiff(Double value){
			this.sumDiff = sumDiff + NumberUtil.round2Digits(value);
		}
		
		public void addVatNone(Double value){
			this.sumVatNone = sumVatNone + NumberUtil.round2Digits(value);
		}
		
		public void addVatReduced(Double value){
			this.sumVatReduced = sumVatReduced + NumberUtil.round2Digits(value);
		}
		
		public void addVatNormal(Double value){
			this.sumVatNormal = sumVatNormal + NumberUtil.round2Digits(value);
		}
		
		public void addVatReducedPart(Double value){
			this.sumVatReducedPart = sumVatReducedPart + NumberUtil.round2Digits(value);
		}
		
		public void addVatNormalPart(Double value){
			this.sumVatNormalPart = sumVatNormalPart + NumberUtil.round2Digits(value);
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
