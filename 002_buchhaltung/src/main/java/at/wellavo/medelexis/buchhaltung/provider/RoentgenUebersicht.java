/*
 * Sums revenue per mandator over the consultations of the chosen period. It splits each billed
 * item into Artikelstamm, own articles with MiGel, own services, laboratory, Tarmed and X-ray
 * columns. The X-ray filter string comes from the global configuration, is edited through the
 * vendor text widget, and is turned into a VerrechnetSet by setLeistungenRoentgen. createContent
 * falls back to the default string when that setter has not run. Each consultation feeds the
 * TarmedRoentgenSummer of its mandator through addContent, and one row per mandator is built at
 * the end, in HashMap iteration order.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;
import at.wellavo.medelexis.buchhaltung.model.TarmedRoentgenSummer;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetSet;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;
import at.wellavo.medelexis.buchhaltung.widget.LongTextWidget;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Mandant;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Visualize TARMED "Roentgen" items "Roentgen"
 * 
 */
public class RoentgenUebersicht extends AbstractTimeSeries {
	
	private static final String NAME = "Tarmed Röntgen Übersicht";
	private static final String CFG_BUCHHALTUNG_LEISTUNGEN_ROENTGEN = "medelexis.buchhaltung/leistungen/roentgen";
	private boolean bOnlyActiveMandator;
	/**
	 * Read once per instance from the global configuration; the constructor replaces an empty
	 * value with the default.
	 */
	private String leistungenRoentgen =
		CoreHub.globalCfg.get(CFG_BUCHHALTUNG_LEISTUNGEN_ROENTGEN, "");
	
	private VerrechnetSet roentgenSet;
	
	public RoentgenUebersicht(){
		super(NAME);
		
		// The default is written back to the global configuration, so later instances read it
		// instead of an empty string.
		if (leistungenRoentgen.isEmpty()) {
			leistungenRoentgen = getDefaultRoentgen();
			CoreHub.globalCfg.set(CFG_BUCHHALTUNG_LEISTUNGEN_ROENTGEN, leistungenRoentgen);
		}
	}
	
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}
	
	@GetProperty(name = "Leistungen Röntgen", index = 12, widgetType = WidgetTypes.VENDOR, description = "Filterung nach Kapitel möglich, Trennung mit ;"
		+ " Bsp.: K00;K39\nZusätzlich können einzelne Kapitel mit ;"
		+ " Bsp.: excludekons:K39.03 ausgeschlossen werden", vendorClass = LongTextWidget.class)
	public String getLeistungenRoentgen(){
		return leistungenRoentgen;
	}
	
	@SetProperty(name = "Leistungen Röntgen")
	public void setLeistungenRoentgen(String value){
		leistungenRoentgen = value;
		// roentgenSet has to be rebuilt on every change, since only the set, not the raw string,
		// is used for classifying items.
		initRoentgenSet(value);
	}
	
	private void initRoentgenSet(String value){
		roentgenSet = VerrechnetSet.of(value);
	}
	
	private String getDefaultRoentgen(){
		return "K39;";
	}
	
	@Override
	public String getDescription(){
		return "Zeigt Tarmed Röntgen Positionen separat an";
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> headings = new ArrayList<>();
		headings.add("Mandant");
		headings.add("Artikelstamm");
		headings.add("Eigenartikel + MiGel");
		headings.add("Eigenleistung");
		headings.add("Labor");
		headings.add("Tarmed\n(alles ausser Röntgen)");
		headings.add("Röntgen");
		headings.add("Gesamttotal");
		return headings;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor progressMonitor){
		// If the setter has never run, the set is built from the default string rather than from
		// the value held in leistungenRoentgen.
		if (roentgenSet == null) {
			initRoentgenSet(getDefaultRoentgen());
		}
		
		TimeTool startDate = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool endDate = new TimeTool(getEndDate().getTimeInMillis());
		
		List<Konsultation> konsultationen =
			KonsultationUtil.getKonsultation(startDate, endDate, bOnlyActiveMandator);
		
		progressMonitor.beginTask(NAME, konsultationen.size());
		
		ArrayList<Comparable<?>[]> result =
			new ArrayList<>();
		
		// Keyed by Mandant, so the Mandant's equals and hashCode decide whether two consultations
		// share a row.
		HashMap<Mandant, TarmedRoentgenSummer> valuesOfEachMandator = new HashMap<>();
		
		for (Konsultation konsultation : konsultationen) {
			Mandant mandant = konsultation.getMandant();
			TarmedRoentgenSummer summer = valuesOfEachMandator.get(mandant);
			// A consultation without mandator gets no row; addContent adds nothing for it.
			if (summer == null && mandant != null) {
				summer = new TarmedRoentgenSummer();
				summer.setMandant(mandant.getMandantLabel());
				valuesOfEachMandator.put(mandant, summer);
			}
			addContent(summer, konsultation);
			
			// Cancelling returns before setContent, leaving the dataset's earlier content in
			// place.
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			progressMonitor.worked(1);
		}
		
		for (Mandant mandant : valuesOfEachMandator.keySet()) {
			TarmedRoentgenSummer sumValues = valuesOfEachMandator.get(mandant);
			// createHeadings builds a fresh list of eight headings for every row; the indices 0 to
			// 7 below follow that heading order.
			Comparable[] cellValues = new Comparable[createHeadings().size()];
			cellValues[0] = sumValues.getMandant();
			cellValues[1] = sumValues.getSumArtikelstamm();
			cellValues[2] = sumValues.getSumEigenartikel();
			cellValues[3] = sumValues.getSumEigenleistung();
			cellValues[4] = sumValues.getSumLabor();
			cellValues[5] = sumValues.getSumTarmed();
			cellValues[6] = sumValues.getSumRoentgen();
			cellValues[7] = sumValues.getSumTotal();
			result.add(cellValues);
		}
		
		dataSet.setContent(result);
		progressMonitor.done();
		
		return Status.OK_STATUS;
	}
	
	private TarmedRoentgenSummer addContent(TarmedRoentgenSummer summer, Konsultation consultation){
		// When the consultation is excluded, all its Tarmed items go to the Tarmed column, even
		// those that the X-ray set includes.
		boolean excludeRoentgen = roentgenSet.isExcludeKons(consultation);
		Mandant currentMandant = consultation.getMandant();
		List<Verrechnet> verrechnete = consultation.getLeistungen();
		// One TimeTool is reused for every item and set to that item's consultation date, so the
		// set can decide inclusion by date.
		TimeTool konsDate = new TimeTool();
		// A null item list also adds nothing, and the summer is returned unchanged.
		if (currentMandant != null && verrechnete != null) {
			for (Verrechnet verrechnet : verrechnete) {
				
				// The first matching category wins: Tarmed, then laboratory, own service,
				// Artikelstamm, MiGel and own article. Items matching none of these go into no
				// sum, and MiGel and own articles are added to the Eigenartikel column.
				if (VerrechnetUtil.isTarmed(verrechnet)) {
					
					konsDate.set(verrechnet.getKons().getDatum());
					if (!excludeRoentgen && roentgenSet.isVerrechenbarIncluded(
						verrechnet.getVerrechenbar(), konsDate.toLocalDate())) {
						// Revenue is added as a double, so the sums carry floating-point rounding
						// rather than exact money amounts.
						summer.addRoentgen(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
					} else {
						summer.addTarmed(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
					}
					
				} else if (VerrechnetUtil.isLabor(verrechnet)) {
					summer.addLabor(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
				} else if (VerrechnetUtil.isEigenleistung(verrechnet)) {
					summer.addEigenleistung(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
				} else if (VerrechnetUtil.isArtikelstamm(verrechnet)) {
					summer.addArtikelstamm(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
				} else if (VerrechnetUtil.isMiGel(verrechnet)) {
					summer.addEigenartikel(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
				} else if (VerrechnetUtil.isEigenartikel(verrechnet)) {
					summer.addEigenartikel(VerrechnetUtil.getUmsatz(verrechnet).doubleValue());
				}
			}
			
			// Both branches return the summer that was passed in, which is null for a consultation
			// without a mandator.
			return summer;
		}
		
		return summer;
	}
}
