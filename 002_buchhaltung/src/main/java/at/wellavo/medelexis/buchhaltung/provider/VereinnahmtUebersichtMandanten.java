/*
 * Builds a per-mandator statistic of income from bills paid through ESR records in the selected
 * time range. createContent calls initModelFromESRRecords, which keeps only the records
 * ESRUtil.isPayingBill accepts and walks the consultations of each record's bill. For each
 * consultation, addContent adds its services into one MandantUmsatzSummer per mandator.
 * createContent then turns each summer into a block of rows with addMandantResults and hands them
 * to dataSet. The modelMap field carries the sums between these steps and is set to null again
 * before and after each run.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.ESRUtil;
import at.wellavo.medelexis.buchhaltung.model.MandantUmsatzSummer;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechenbarUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;

import ch.elexis.base.ch.ebanking.esr.ESRRecord;
import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.core.data.status.ElexisStatus;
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
import org.slf4j.LoggerFactory;

public class VereinnahmtUebersichtMandanten extends AbstractTimeSeries {

	/**
	 * Used both as the provider name given to the superclass and as the label of the progress
	 * task.
	 */
	private static final String NAME = "Vereinnahmtes Entgelt Übersicht pro Mandant";
	
	public VereinnahmtUebersichtMandanten(){
		super(NAME);
	}

	public String getDescription() {
		return "Vereinnahmtes Entgelt pro Mandant. Die Statistik beinhaltet Leistungen von Rechnungen welche im Zeitraum per ESR bezahlt wurden.";
	}
	
	/**
	 * addMandantResults writes cells 0 to 4 by fixed index, so these five headings must keep this
	 * order: mandator, code system, AL, TL, Total.
	 */
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		ret.add(Messages.HeaderMandator);
		ret.add(Messages.HeaderCodeSystem);
		ret.add("AL");
		ret.add("TL");
		ret.add("Total");
		return ret;
	}

	/**
	 * Sums keyed by mandator id; filled by initModelFromESRRecords and read by createContent
	 * within one run.
	 */
	private HashMap<String, MandantUmsatzSummer> modelMap;
	protected IStatus createContent(IProgressMonitor monitor) {
		long time = System.currentTimeMillis();
		// Cleared first; initModelFromESRRecords assigns a fresh map and sets it back to null when
		// the user cancels.
		modelMap = null;
		IStatus ret = initModelFromESRRecords(monitor);
		// A cancelled run returns before dataSet.setContent, so no content is set for it.
		if(!ret.isOK())
			return Status.CANCEL_STATUS;
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		if(modelMap!=null) {
			// HashMap key order is unspecified, so the mandator blocks appear in no fixed order.
			Set<String> mandantIds = modelMap.keySet();
			for (String mandantId : mandantIds) {
				MandantUmsatzSummer mus = modelMap.get(mandantId);
				addMandantResults(mus, result);
			}
			dataSet.setContent(result);
			
			LoggerFactory.getLogger(VereinnahmtUebersichtMandanten.class)
				.debug("calculation of model took " + ((System.currentTimeMillis() - time) / 1000) + " seconds.");
		}else  {
			dataSet.setContent(result);
		}

		monitor.done();
		// The map is dropped once its values have been copied into rows.
		modelMap = null;
		return Status.OK_STATUS;
	}
	
	private IStatus initModelFromESRRecords(IProgressMonitor monitor) {

		// check for all paid bills in the given time span 
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());

		List<ESRRecord> records = ESRUtil.getESRRecords(from, to);

		// One unit of work per record. In the paying branch, worked(1) is skipped when an
		// exception occurs, so progress can end short of the total.
		monitor.beginTask(NAME, records.size());

		modelMap = new HashMap<String, MandantUmsatzSummer>();
		
		for (ESRRecord record : records) {
			// if payed overall by this record  
			if (ESRUtil.isPayingBill(record)) {
				try {
					Rechnung rechnung = record.getRechnung();
					if (rechnung != null) {
						List<Konsultation> konsultationen = rechnung.getKonsultationen();
						for (Konsultation konsultation : konsultationen) {
							// Sums are grouped by each consultation's own mandator, so a bill
							// whose consultations have different mandators is split among them.
							Mandant mandant = konsultation.getMandant();
							MandantUmsatzSummer mandantUmsatzSummer = modelMap.get(mandant.getId());
							// The first consultation seen for a mandator creates its summer,
							// labelled with the mandator label.
							if(mandantUmsatzSummer == null) {
								mandantUmsatzSummer = new MandantUmsatzSummer();
								mandantUmsatzSummer.setMandant(mandant.getMandantLabel()); 
								modelMap.put(mandant.getId(), mandantUmsatzSummer);
							}
							// The flag is always true here, so every amount lands under the "true"
							// key; addMandantResults still adds both keys.
							addContent(mandantUmsatzSummer, konsultation, true);
							// Cancel is checked after every consultation, and the partly filled
							// map is discarded.
							if (monitor.isCanceled()) {
								modelMap = null;
								return Status.CANCEL_STATUS;
							}
						}
					}
					monitor.worked(1);
				} catch (final Exception ex) {
					ElexisStatus e = new ElexisStatus(ElexisStatus.WARNING, "at.wellavo.medelexis.buchhaltung", 1,
							"Vereinnahmtes Entgeld Uebersicht.", ex, 3);
					StatusManager.getManager().handle(e);
				}
				// Skips the worked(1) below, which counts only non-paying records.
				continue;
			}

			monitor.worked(1);
		}
		return Status.OK_STATUS;
	}

	/**
	 * The paid flag becomes the string key "true" or "false". Each service is tested against the
	 * categories in a fixed order, and the first match wins. A service that matches no category is
	 * not counted.
	 */
	private void addContent(MandantUmsatzSummer mandantSummer, Konsultation konsultation, boolean rnPayed){
		List<Verrechnet> verrechnet = konsultation.getLeistungen();
		if(verrechnet == null) {
			return;
		}
		String rnPayedStr = Boolean.toString(rnPayed);
		for (Verrechnet actVerrechnet : verrechnet) {
			// For Tarmed, the AL and TL parts are added only when the service has a verrechenbar,
			// while the turnover is always added.
			if(VerrechnetUtil.isTarmed(actVerrechnet)){
				mandantSummer.addTarmed(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				IVerrechenbar verrechenbar = actVerrechnet.getVerrechenbar();
				if(verrechenbar!=null) {
					mandantSummer.addTarmedAL(rnPayedStr, VerrechenbarUtil.getALTotal(actVerrechnet, verrechenbar));
					mandantSummer.addTarmedTL(rnPayedStr, VerrechenbarUtil.getTLTotal(actVerrechnet, verrechenbar));
				}
				continue;
			}
			if(VerrechnetUtil.isLabor(actVerrechnet)){
				mandantSummer.addLabor(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				continue;
			}
			if(VerrechnetUtil.isEigenleistung(actVerrechnet)){
				mandantSummer.addEigenleistung(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				continue;
			}
			if(VerrechnetUtil.isArtikelstamm(actVerrechnet)){
				mandantSummer.addArtikelstamm(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				continue;
			}
			// MiGeL services are added to the Eigenartikel sum, so they show up in the
			// Eigenartikel row.
			if(VerrechnetUtil.isMiGel(actVerrechnet)){
				mandantSummer.addEigenartikel(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				continue;
			}
			if(VerrechnetUtil.isEigenartikel(actVerrechnet)){
				mandantSummer.addEigenartikel(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				continue;
			}
			if(VerrechnetUtil.isPhysio(actVerrechnet)){
				mandantSummer.addPhysio(rnPayedStr, VerrechnetUtil.getUmsatz(actVerrechnet).doubleValue());
				continue;
			}
		}
	}

	/**
	 * Appends one row with the mandator label, then six category rows. Only the Tarmed row fills
	 * the AL and TL columns; the others leave them as "".
	 */
	private void addMandantResults(MandantUmsatzSummer mandantSummer,
			ArrayList<Comparable<?>[]> result) {
		
		// Row width follows the heading count, and cell 4 is written, so there must be at least
		// five headings.
		int columns = dataSet.getHeadings().size(); 
		Comparable[] row = new Comparable[columns];
		
		row[0] = mandantSummer.getMandant();
		// The other cells get "" rather than null, so the mandator row is blank apart from its
		// label.
		for (int i = 1; i < columns; i++) {
			row[i] = "";
		}
		result.add(row);
		
		// artikelstamm
		row = new Comparable[columns];
		row[0] = "";
		row[1] = "Artikelstamm";
		row[2] = "";
		row[3] = "";
		// Each category total is the "true" sum plus the "false" sum, added before round2Digits is
		// applied once.
		row[4] = NumberUtil.round2Digits(mandantSummer.getSumArtikelstamm(Boolean.toString(true)) + mandantSummer.getSumArtikelstamm(Boolean.toString(false)));
		result.add(row);
		
		
		// labor
		row = new Comparable[columns];
		row[0] = "";
		row[1] = "Labor";
		row[2] = "";
		row[3] = "";
		row[4] = NumberUtil.round2Digits(mandantSummer.getSumLabor(Boolean.toString(true))
				+ mandantSummer.getSumLabor(Boolean.toString(false)));
		result.add(row);
		
		// eigenartikel
		row = new Comparable[columns];
		row[0] = "";
		row[1] = "Eigenartikel";
		row[2] = "";
		row[3] = "";
		row[4] = NumberUtil.round2Digits(mandantSummer.getSumEigenartikel(Boolean.toString(true))
				+ mandantSummer.getSumEigenartikel(Boolean.toString(false)));
		result.add(row);
		

		// eigenleistung
		row = new Comparable[columns];
		row[0] = "";
		row[1] = "Eigenleistung";
		row[2] = "";
		row[3] = "";
		row[4] = NumberUtil.round2Digits(mandantSummer.getSumEigenleistung(Boolean.toString(true))
				+ mandantSummer.getSumEigenleistung(Boolean.toString(false)));
		result.add(row);
		
		// tarmed
		row = new Comparable[columns];
		row[0] = "";
		row[1] = "Tarmed";
		// AL, TL and Total come from separate sums and are rounded separately, so Total need not
		// equal AL plus TL.
		row[2] = NumberUtil.round2Digits(mandantSummer.getSumTarmedAL(Boolean.toString(true)) + mandantSummer.getSumTarmedAL(Boolean.toString(false)));
		row[3] = NumberUtil.round2Digits(mandantSummer.getSumTarmedTL(Boolean.toString(true)) + mandantSummer.getSumTarmedTL(Boolean.toString(false)));
		row[4] = NumberUtil.round2Digits(mandantSummer.getSumTarmed(Boolean.toString(true))
				+ mandantSummer.getSumTarmed(Boolean.toString(false)));
		result.add(row);
		
		// physio
		row = new Comparable[columns];
		row[0] = "";
		row[1] = "Physio";
		row[2] = "";
		row[3] = "";
		row[4] = NumberUtil.round2Digits(mandantSummer.getSumPhysio(Boolean.toString(true))
				+ mandantSummer.getSumPhysio(Boolean.toString(false)));
		result.add(row);
		
	}

}
