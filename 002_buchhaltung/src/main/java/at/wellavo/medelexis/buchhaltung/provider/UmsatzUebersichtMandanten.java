/*
 * Builds a per-mandator revenue table for the selected date range from billed consultations only.
 * Paid and open amounts are kept apart. initModelFromConsultations loads the consultations of all
 * mandators and skips those without a bill as of the end date. It then decides whether that bill
 * counts as paid at the end date. addContent files each position's amount into a category sum
 * under a "true" or "false" key. createContent then writes one header row and six category rows
 * per mandator through addMandantResults.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;
import at.wellavo.medelexis.buchhaltung.model.MandantUmsatzSummer;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechenbarUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.core.model.InvoiceState;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Mandant;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An archie report that summarizes the revenue for a selected time period,
 * broken down by mandators and code system; only treatments are relevant for
 * the calculation
 */
public class UmsatzUebersichtMandanten extends AbstractTimeSeries {
	/**
	 * Report title and progress-monitor task name.
	 */
	private static final String NAME = "Umsatz \u00dcbersicht pro Mandant";
	/**
	 * Keyed by mandator id, so each mandator gets exactly one summer whatever its label.
	 */
	private HashMap<String, MandantUmsatzSummer> modelMap;
	
	/**
	 * Create the report time series
	 */
	public UmsatzUebersichtMandanten(){
		super(NAME);
	}
	
	/**
	 * Provide report description
	 * 
	 * @return The description
	 */
	public String getDescription(){
		return "Umsatzübersicht pro Mandant. "
			+ "Die Statistik bezieht sich nur auf bereits erstellte, fakturierte Leistungen "
			+ "welche zum Stichtag abgerechnet sind.";
	}
	
	/**
	 * Gives nine columns. addMandantResults fills them positionally, with combined totals first,
	 * then paid amounts, and finally the open total.
	 */
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		
		ret.add(Messages.HeaderMandator);
		ret.add(Messages.HeaderCodeSystem);
		ret.add("AL");
		ret.add("TL");
		ret.add("Total");
		ret.add("AL bezahlt");
		ret.add("TL bezahlt");
		ret.add("Total bezahlt");
		ret.add("Total offen");
		return ret;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		long time = System.currentTimeMillis();
		
		modelMap = null;
		IStatus status = initModelFromConsultations(monitor);
		if (!status.isOK()) {
			return Status.CANCEL_STATUS;
		}
		
		if (modelMap != null) {
			ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
			Set<String> mandantIds = modelMap.keySet();
			// The mandator blocks follow HashMap iteration order, which is not sorted.
			for (String id : mandantIds) {
				addMandantResults(modelMap.get(id), result);
			}
			dataSet.setContent(result);
			
			Logger logger = LoggerFactory.getLogger(UmsatzUebersichtMandanten.class);
			logger.debug("calculation of model took " + (((System.currentTimeMillis() - time)) / 1000)
				+ " seconds.");
		} else {
			dataSet.setContent(new ArrayList<Comparable<?>[]>());
		}
		
		monitor.done();
		modelMap = null;
		return Status.OK_STATUS;
	}
	
	private IStatus initModelFromConsultations(IProgressMonitor monitor){
		// get consultation and add to model
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());
		// The false argument includes every mandator; here the grouping is by mandator, not a
		// filter.
		List<Konsultation> konsultationen = KonsultationUtil.getKonsultation(from, to, false);
		
		monitor.beginTask(NAME, konsultationen.size());
		// The map is created before the loop, so after a successful run it is non-null even when
		// no consultation qualifies.
		modelMap = new HashMap<String, MandantUmsatzSummer>();
		for (Konsultation konsultation : konsultationen) {
			// The bill is looked up as of the end date. Consultations with no bill then are
			// skipped but still count as progress.
			Rechnung rechnung = KonsultationUtil.getRechnung(konsultation, to);
			if (rechnung == null) {
				monitor.worked(1);
				continue;
			}
			
			try {
				Mandant mandant = konsultation.getMandant();
				// Paid means the bill's state at the end date equals PAID. Any other state counts
				// toward the open sums.
				boolean rnPayed = RechnungUtil.getStatus(rechnung, to) == InvoiceState.PAID.numericValue();
				
				// The mandator label is taken only from the first consultation seen for that id.
				MandantUmsatzSummer mandantUmsatzSummer = modelMap.get(mandant.getId());
				if (mandantUmsatzSummer == null) {
					mandantUmsatzSummer = new MandantUmsatzSummer();
					mandantUmsatzSummer.setMandant(mandant.getMandantLabel());
					modelMap.put(mandant.getId(), mandantUmsatzSummer);
				}
				addContent(mandantUmsatzSummer, konsultation, rnPayed);
				
				monitor.worked(1);
				if (monitor.isCanceled()) {
					modelMap = null;
					return Status.CANCEL_STATUS;
				}
			} catch (Exception ex) {
				ElexisStatus status =
					new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung",
						1, "Auswertung UmsatzUebersicht.", ex,
						3);
				StatusManager.getManager().handle(status);
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * A null positions list adds nothing.
	 */
	private void addContent(MandantUmsatzSummer summer, Konsultation konsultation, boolean rnPayed){
		List<Verrechnet> verrechnete = konsultation.getLeistungen();
		if (verrechnete == null) {
			return;
		}
		// Turns the flag into the "true" or "false" key under which the summer keeps separate paid
		// and open sums.
		String key = Boolean.toString(rnPayed);
		for (Verrechnet verrechnet : verrechnete) {
			// Only the first matching category is used, in this order. Positions that match none
			// are not counted anywhere.
			if (VerrechnetUtil.isTarmed(verrechnet)) {
				summer.addTarmed(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
				IVerrechenbar verrechenbar = verrechnet.getVerrechenbar();
				// Tarmed revenue is always added, but AL and TL only when the billable item can be
				// resolved. AL plus TL may therefore fall short of the Tarmed total.
				if (verrechenbar != null) {
					summer.addTarmedAL(key, VerrechenbarUtil.getALTotal(verrechnet,
						verrechenbar));
					summer.addTarmedTL(key, VerrechenbarUtil.getTLTotal(verrechnet,
						verrechenbar));
				}
			} else if (VerrechnetUtil.isLabor(verrechnet)) {
				summer.addLabor(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
			} else if (VerrechnetUtil.isEigenleistung(verrechnet)) {
				summer.addEigenleistung(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
			} else if (VerrechnetUtil.isArtikelstamm(verrechnet)) {
				summer.addArtikelstamm(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
			} else if (VerrechnetUtil.isMiGel(verrechnet)) {
				summer.addEigenartikel(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
			} else if (VerrechnetUtil.isEigenartikel(verrechnet)) {
				summer.addEigenartikel(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
			} else if (VerrechnetUtil.isPhysio(verrechnet)) {
				summer.addPhysio(key, VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
			}
		}
	}
	
	/**
	 * Writes one mandator label row followed by six category rows. For example, a paid Labor sum
	 * of 120.5 and an open sum of 30.25 give a Total of 150.75, Total bezahlt 120.5 and Total
	 * offen 30.25.
	 */
	private void addMandantResults(MandantUmsatzSummer mandantSummer,
		ArrayList<Comparable<?>[]> result){
		int columns = dataSet.getHeadings().size();
		
		Comparable[] row = new Comparable[columns];
		int index = 0;
		row[index++] = mandantSummer.getMandant();
		// Starts at 1 so that only the label cell stays filled and the rest are blank.
		for (index = 1; index < columns; index++) {
			row[index] = "";
		}
		result.add(row);
		
		// artikelstamm
		row = new Comparable[columns];
		index = 0;
		row[index++] = "";
		row[index++] = "Artikelstamm";
		row[index++] = "";
		row[index++] = "";
		// Only the combined total is rounded to two digits; the paid and open cells below hold the
		// raw sums.
		row[index++] = NumberUtil.round2Digits(mandantSummer
			.getSumArtikelstamm(Boolean.toString(true))
			+ mandantSummer.getSumArtikelstamm(Boolean.toString(false)));
		row[index++] = "";
		row[index++] = "";
		row[index++] = mandantSummer.getSumArtikelstamm(Boolean.toString(true));
		row[index++] = mandantSummer.getSumArtikelstamm(Boolean.toString(false));
		result.add(row);
		
		// labor
		row = new Comparable[columns];
		index = 0;
		row[index++] = "";
		row[index++] = "Labor";
		row[index++] = "";
		row[index++] = "";
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumLabor(Boolean.toString(true))
				+ mandantSummer.getSumLabor(Boolean.toString(false)));
		row[index++] = "";
		row[index++] = "";
		row[index++] = mandantSummer.getSumLabor(Boolean.toString(true));
		row[index++] = mandantSummer.getSumLabor(Boolean.toString(false));
		result.add(row);
		
		// eigenartikel
		row = new Comparable[columns];
		index = 0;
		row[index++] = "";
		row[index++] = "Eigenartikel";
		row[index++] = "";
		row[index++] = "";
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumEigenartikel(Boolean.toString(true))
				+ mandantSummer.getSumEigenartikel(Boolean.toString(false)));
		row[index++] = "";
		row[index++] = "";
		row[index++] = mandantSummer.getSumEigenartikel(Boolean.toString(true));
		row[index++] = mandantSummer.getSumEigenartikel(Boolean.toString(false));
		result.add(row);
		
		// eigenleistung
		row = new Comparable[columns];
		index = 0;
		row[index++] = "";
		row[index++] = "Eigenleistung";
		row[index++] = "";
		row[index++] = "";
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumEigenleistung(Boolean.toString(true))
				+ mandantSummer.getSumEigenleistung(Boolean.toString(false)));
		row[index++] = "";
		row[index++] = "";
		row[index++] = mandantSummer.getSumEigenleistung(Boolean.toString(true));
		row[index++] = mandantSummer.getSumEigenleistung(Boolean.toString(false));
		result.add(row);
		
		// tarmed
		row = new Comparable[columns];
		index = 0;
		row[index++] = "";
		row[index++] = "Tarmed";
		// Only Tarmed fills the AL and TL columns, as paid plus open.
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumTarmedAL(Boolean.toString(true))
				+ mandantSummer.getSumTarmedAL(Boolean.toString(false)));
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumTarmedTL(Boolean.toString(true))
				+ mandantSummer.getSumTarmedTL(Boolean.toString(false)));
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumTarmed(Boolean.toString(true))
				+ mandantSummer.getSumTarmed(Boolean.toString(false)));
		row[index++] = mandantSummer.getSumTarmedAL(Boolean.toString(true));
		row[index++] = mandantSummer.getSumTarmedTL(Boolean.toString(true));
		row[index++] = mandantSummer.getSumTarmed(Boolean.toString(true));
		// There are no open AL or TL columns, so the last cell is the open Tarmed total.
		row[index++] = mandantSummer.getSumTarmed(Boolean.toString(false));
		result.add(row);
		
		// physio
		row = new Comparable[columns];
		index = 0;
		row[index++] = "";
		row[index++] = "Physio";
		row[index++] = "";
		row[index++] = "";
		row[index++] =
			NumberUtil.round2Digits(mandantSummer.getSumPhysio(Boolean.toString(true))
				+ mandantSummer.getSumPhysio(Boolean.toString(false)));
		row[index++] = "";
		row[index++] = "";
		row[index++] = mandantSummer.getSumPhysio(Boolean.toString(true));
		row[index++] = mandantSummer.getSumPhysio(Boolean.toString(false));
		result.add(row);
	}
	
}
