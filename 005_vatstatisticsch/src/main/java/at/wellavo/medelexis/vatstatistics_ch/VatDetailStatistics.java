/*
 * Builds a per-consultation VAT report for the Archie statistics framework. createContent queries
 * consultations in the chosen date range and wraps each one in a KonsultationVatData. That wrapper
 * finds the invoice valid at the range's end date, that invoice's status at that date, and the VAT
 * breakdown from MwStUtil. StatisticData then drops rows according to the two filter fields, which
 * the annotated property setters fill from the UI before createContent runs. It turns the
 * remaining rows into fourteen columns of reduced, normal and total net, tax and gross amounts. It
 * also posts a warning dialog when more than one normal or more than one reduced VAT rate appears.
 */
package at.wellavo.medelexis.vatstatistics_ch;

import at.wellavo.medelexis.buchhaltung.model.MwStUtil;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.model.InvoiceState;
import ch.elexis.core.ui.preferences.SettingsPreferenceStore;
import ch.elexis.data.AccountTransaction;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Query;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Rechnungssteller;
import ch.elexis.data.Zahlung;
import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class VatDetailStatistics extends AbstractTimeSeries {

	private static String NAME = "MWSt Auswertung detailliert";

	private static final SettingsPreferenceStore globalConf =
		new SettingsPreferenceStore(CoreHub.globalCfg);

	/**
	 * Any value other than Offen, Bezahlt or Nicht verrechnet, including null, leaves rows
	 * unfiltered by status.
	 */
	String filterRStatus = RS_ALL;

	private static final String RS_ALL = "Alle";
	private static final String RS_OPEN = "Offen";
	private static final String RS_PAID = "Bezahlt";
	private static final String RS_NOTBILLED = "Nicht verrechnet";

	/**
	 * Compared case-insensitively with the billing entity's label; null or "Alle" in any case
	 * disables this filter.
	 */
	String filterRSteller = RS_ALL;

	public VatDetailStatistics(){
		super(NAME);
	}

	@Override
	public String getDescription(){
		return NAME;
	}

	@Override
	protected List<String> createHeadings(){
		// The size of this list fixes the row width in getArchieData, where columns 0 to 13 follow
		// this order.
		String[] headings = new String[] {
			"Arzt", "Datum", "Patient", "R-Nummer", "R-Status", "Netto (red.)",
			"Steuer (red.)", "Brutto (red.)", "Netto (norm.)", "Steuer (norm.)",
			"Brutto (norm.)", "Netto Total", "Steuer Total", "Brutto Total"
		};
		return Arrays.asList(headings);
	}

	/**
	 * The vendor widget's first item equals RS_ALL, so the default selection means no filter.
	 */
	@GetProperty(name = "Rechnungssteller", index = 10,
		widgetType = WidgetTypes.VENDOR, description = "Rechnungssteller",
		vendorClass = RechnungsStellerComboWidget.class)
	public String getRStellerComboValue(){
		return filterRSteller;
	}

	@SetProperty(name = "Rechnungssteller")
	public void setRStellerComboValue(String comboValue){
		filterRSteller = comboValue;
	}

	@GetProperty(name = "Rechnungsstatus", index = 11,
		widgetType = WidgetTypes.COMBO, description = "Rechnungsstatus",
		items = {
			RS_ALL, RS_OPEN, RS_PAID, RS_NOTBILLED
		})
	public String getRStatusComboValue(){
		return filterRStatus;
	}

	@SetProperty(name = "Rechnungsstatus")
	public void setRStatusComboValue(String comboValue){
		filterRStatus = comboValue;
	}

	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		Query<Konsultation> qbe = new Query<Konsultation>(Konsultation.class);
		TimeTool startDate = new TimeTool(getStartDate().getTimeInMillis());
		// Both date bounds are inclusive; endDate is also the cut-off for choosing each
		// consultation's invoice and its status.
		qbe.add("Datum", ">=", startDate.toString(9));
		TimeTool endDate = new TimeTool(getEndDate().getTimeInMillis());
		qbe.add("Datum", "<=", endDate.toString(9));
		List<Konsultation> konsultationen = qbe.execute();

		StatisticData data = new StatisticData();
		for (Konsultation kons : konsultationen) {
			// getArchieData dereferences the case's patient and the mandant without checks, so
			// consultations lacking either are skipped here.
			if (kons.getFall() != null && kons.getFall().getPatient() != null
				&& kons.getMandant() != null) {
				data.add(new KonsultationVatData(kons, endDate));
			}
		}
		data.applyFilters();
		dataSet.setContent(data.getArchieData());

		monitor.done();
		return Status.OK_STATUS;
	}

	/*
	 * Private helper classes
	 */
	private class StatisticData {

		ArrayList<KonsultationVatData> vatData =
			new ArrayList<KonsultationVatData>();

		public void add(KonsultationVatData data){
			vatData.add(data);
		}

		/**
		 * The status filters read kons.getRechnung(), the consultation's current invoice and
		 * status, not the invoice and status as of the end date shown in the R-Status column.
		 * Offen keeps OPEN and OPEN_AND_PRINTED. Bezahlt keeps PAID.
		 */
		public void applyFilters(){
			if (filterRStatus != null) {
				if (filterRStatus.equals(RS_OPEN)) {
					Iterator<KonsultationVatData> itr = vatData.iterator();
					while (itr.hasNext()) {
						KonsultationVatData vatdata = itr.next();
						Rechnung rechnung = vatdata.kons.getRechnung();
						if (rechnung == null) {
							itr.remove();
							continue;
						}
						if (rechnung.getStatus() != InvoiceState.OPEN.numericValue()
							&& rechnung.getStatus() != InvoiceState.OPEN_AND_PRINTED.numericValue()) {
							itr.remove();
						}
					}
				} else if (filterRStatus.equals(RS_PAID)) {
					Iterator<KonsultationVatData> itr = vatData.iterator();
					while (itr.hasNext()) {
						KonsultationVatData vatdata = itr.next();
						Rechnung rechnung = vatdata.kons.getRechnung();
						if (rechnung == null) {
							itr.remove();
							continue;
						}
						if (rechnung.getStatus() != InvoiceState.PAID.numericValue()) {
							itr.remove();
						}
					}
				} else if (filterRStatus.equals(RS_NOTBILLED)) {
					Iterator<KonsultationVatData> itr = vatData.iterator();
					while (itr.hasNext()) {
						KonsultationVatData vatdata = itr.next();
						Rechnung rechnung = vatdata.kons.getRechnung();
						// Consultations without any invoice survive the Nicht verrechnet filter;
						// those with an invoice must be NOT_BILLED.
						if (rechnung != null) {
							if (rechnung.getStatus() != InvoiceState.NOT_BILLED.numericValue()) {
								itr.remove();
							}
						}
					}

				}
			}
			if (filterRSteller != null && !filterRSteller.equalsIgnoreCase(RS_ALL)) {
				Iterator<KonsultationVatData> itr = vatData.iterator();
				while (itr.hasNext()) {
					KonsultationVatData vatdata = itr.next();
					Rechnungssteller rsteller =
						vatdata.kons.getMandant().getRechnungssteller();
					if (!filterRSteller.equalsIgnoreCase(rsteller.getLabel())) {
						itr.remove();
					}
				}
			}
		}

		@SuppressWarnings({
			"unchecked", "rawtypes"
		})
		public ArrayList<Comparable<?>[]> getArchieData(){
			ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
			// Gathers the rates of all rows so the checks after the loop can detect mixed normal
			// or reduced rates across the whole report.
			Set<Double> vatRates = new HashSet<Double>();
			for (KonsultationVatData konsData : vatData) {
				vatRates.addAll(konsData.getMwStStatistic().getRates());
				Comparable<?>[] row =
					new Comparable<?>[dataSet.getHeadings().size()];
				Rechnungssteller rs =
					konsData.kons.getMandant().getRechnungssteller();
				// Mandants whose billing entity lacks an IsMandantVat info element set to true get
				// a leading "* " in the doctor column.
				Boolean value =
					(Boolean) rs.getInfoElement("at.wellavo.medelexis.vat_ch/IsMandantVat");
				if (value != null && value) {
					row[0] = konsData.kons.getMandant().getLabel();
				} else {
					row[0] = "* " + konsData.kons.getMandant().getLabel();
				}
				row[1] = konsData.kons.getDatum();
				row[2] = konsData.kons.getFall().getPatient().getLabel();
				row[3] = konsData.rNumber;
				row[4] = konsData.rStatus;

				// Gross total adds the reduced, normal and unclassified (none) sums, while the tax
				// total adds only reduced and normal tax.
				Money total = new Money(0);
				Money totalVat = new Money(0);

				Money sumReduced =
					new Money(konsData.getMwStStatistic().getReducedSum());
				Money reducedVatValue =
					new Money(konsData.getMwStStatistic().getReducedPartSum());
				total.addMoney(sumReduced);
				totalVat.addMoney(reducedVatValue);
				// Tax and gross strings are taken, and the sum is added to the totals, before
				// subtractMoney derives the net. For example, gross 107.70 and tax 7.70 give net
				// 100.00.
				row[6] = reducedVatValue.getAmountAsString();
				row[7] = sumReduced.getAmountAsString();
				row[5] = sumReduced.subtractMoney(reducedVatValue).getAmountAsString();

				Money sumNormal =
					new Money(konsData.getMwStStatistic().getNormalSum());
				Money normalVatValue =
					new Money(konsData.getMwStStatistic().getNormalPartSum());
				total.addMoney(sumNormal);
				totalVat.addMoney(normalVatValue);
				row[9] = normalVatValue.getAmountAsString();
				row[10] = sumNormal.getAmountAsString();
				row[8] = sumNormal.subtractMoney(normalVatValue).getAmountAsString();

				Money sumUnknown =
					new Money(konsData.getMwStStatistic().getNoneSum());
				total.addMoney(sumUnknown);

				row[12] = totalVat.getAmountAsString();
				row[13] = total.getAmountAsString();
				// Column 11 receives the Money object itself, while the other amount columns hold
				// strings.
				row[11] = total.subtractMoney(totalVat);
				result.add(row);
			}
			// asyncExec posts the dialog to the display thread, and this method returns without
			// waiting for it.
			if (countNormalRates(vatRates) > 1) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run(){
						MessageDialog.openWarning(
							Display.getDefault().getActiveShell(), "Warnung",
							"Bei der Auswertung wurden verschieden MWSt S\u00e4tze f\u00fcr normal gefunden. "
								+ getNormalRates(vatRates));
					}
				});
			}
			if (countReducedRates(vatRates) > 1) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run(){
						MessageDialog
							.openWarning(
								Display.getDefault().getActiveShell(),
								"Warnung",
								"Bei der Auswertung wurden verschieden MWSt S\u00e4tze f\u00fcr reduziert gefunden. "
									+ getReducedRates(vatRates));
					}
				});
			}
			return result;
		}

		/**
		 * Classifies by MwStUtil.guessVatCode: code 1 counts as normal here, code 2 as reduced in
		 * getReducedRates, and other codes are in neither set.
		 */
		private Set<Double> getNormalRates(Set<Double> vatRates){
			Set<Double> ret = new HashSet<Double>();
			for (Double vatRate : vatRates) {
				if (MwStUtil.guessVatCode(vatRate) == 1) {
					ret.add(vatRate);
				}
			}
			return ret;
		}

		private Set<Double> getReducedRates(Set<Double> vatRates){
			Set<Double> ret = new HashSet<Double>();
			for (Double vatRate : vatRates) {
				if (MwStUtil.guessVatCode(vatRate) == 2) {
					ret.add(vatRate);
				}
			}
			return ret;
		}

		private int countReducedRates(Set<Double> vatRates){
			return getReducedRates(vatRates).size();
		}

		private int countNormalRates(Set<Double> vatRates){
			return getNormalRates(vatRates).size();
		}

	}

	private class KonsultationVatData {

		private Konsultation kons;
		/**
		 * These defaults stay when no non-cancelled invoice is dated on or before the cut-off.
		 */
		private String rNumber = "";
		private String rStatus = "keine Rn.";
		private MwStUtil.MwStStatistic mwstStatistic;

		KonsultationVatData(Konsultation kons, TimeTool date){
			this.kons = kons;
			Rechnung rechnung = getRechnung(kons, date);
			if (rechnung != null) {
				rNumber = rechnung.getNr();
				InvoiceState state = InvoiceState.fromState(getStatusAtDate(rechnung, date));
				rStatus = state.getLocaleText();
			}
			// The VAT breakdown comes from the consultation itself, whether or not an invoice was
			// found.
			mwstStatistic = MwStUtil.getInfo(kons);
		}

		public MwStUtil.MwStStatistic getMwStStatistic(){
			return mwstStatistic;
		}

		/**
		 * Picks the non-cancelled invoice with the latest invoice date on or before the cut-off.
		 * Because isAfter is strict, the first of several invoices on the same date wins, and
		 * invoices dated on or before 01.01.1970 are never chosen. Example: invoices of 10.03 and
		 * 20.03 with cut-off 15.03 yield the 10.03 invoice.
		 */
		private Rechnung getRechnung(Konsultation kons, TimeTool to){
			Rechnung ret = null;
			TimeTool retDate = new TimeTool("01.01.1970");
			TimeTool prevDate = new TimeTool();
			List<Rechnung> rechnungen = kons.getRechnungen();
			for (Rechnung rechnung : rechnungen) {
				if (!isStorno(rechnung, to)) {
					prevDate.set(rechnung.getDatumRn());
					if (prevDate.isBeforeOrEqual(to) && prevDate.isAfter(retDate)) {
						ret = rechnung;
						// copy, prevDate is reused for the next invoice
						retDate = new TimeTool(prevDate.getTimeInMillis());
					}
				}
			}
			return ret;
		}

		/**
		 * Only the first payment remarked exactly "Storno" is considered. The invoice counts as
		 * cancelled only if that payment is dated on or before the given date, so a cancellation
		 * made after the cut-off leaves the invoice valid.
		 */
		private boolean isStorno(Rechnung rechnung, TimeTool date){
			boolean stornoSet = false;
			TimeTool stornoDate = new TimeTool();
			List<Zahlung> zahlungen = rechnung.getZahlungen();
			for (Zahlung zahlung : zahlungen) {
				if (zahlung.getBemerkung().equals("Storno")) {
					stornoSet = true;
					stornoDate.set(zahlung.getDatum());
					break;
				}
			}
			if (stornoSet && stornoDate.isBeforeOrEqual(date)) {
				return true;
			}
			return false;
		}

		/**
		 * Replays the status-change trace. Each entry is split at a colon followed by whitespace,
		 * and the date is the text before the first comma. Every entry dated on or before the
		 * cut-off overwrites ret, so the last qualifying entry in list order wins. With none, the
		 * status stays 0.
		 */
		private int getStatusAtDate(Rechnung rechnung, TimeTool date){
			List<String> trace = rechnung.getTrace("Status\u00e4nderung");
			int ret = 0;
			TimeTool tt = new TimeTool();
			for (String s : trace) {
				String[] stm = s.split("\\s*:\\s"); //$NON-NLS-1$
				if (stm != null && stm.length > 0 && stm[0].contains(",")) { //$NON-NLS-1$
					String dateStr = stm[0].split(",")[0]; //$NON-NLS-1$
					if (dateStr != null && !dateStr.isEmpty() && tt.set(dateStr)) {
						if (tt.isBeforeOrEqual(date)) {
							ret = Integer.parseInt(stm[1]);
						}
					}
				}
			}
			// A status other than PAID is overridden to PAID when transactions up to the cut-off
			// exist and sum to zero, e.g. 100.00 and -100.00.
			if (ret != InvoiceState.PAID.numericValue()) {
				List<AccountTransaction> transactions =
					getTransactions(rechnung, date);
				if (!transactions.isEmpty()) {
					Money sum = new Money();
					for (AccountTransaction accountTransaction : transactions) {
						sum.addMoney(accountTransaction.getAmount());
					}
					if (sum.isZero()) {
						return InvoiceState.PAID.numericValue();
					}
				}
			}
			return ret;
		}

		/**
		 * Returns all account transactions of this invoice dated on or before the cut-off, with
		 * the date compared in the same toString(9) form as the consultation query.
		 */
		private List<AccountTransaction> getTransactions(Rechnung rechnung,
			TimeTool to){
			Query<AccountTransaction> qbe =
				new Query<AccountTransaction>(AccountTransaction.class);
			qbe.add("RechnungsID", "=", rechnung.getId());
			qbe.add("Datum", "<=", to.toString(9));
			return qbe.execute();
		}
	}
}
