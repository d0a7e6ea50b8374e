/*
 * Report provider for the Archie statistics framework that lists every billed service entry of the
 * consultations in a chosen date range, one table row per entry. Start date, cut-off date and the
 * current-mandator flag are exposed as annotated properties, so the framework can render widgets
 * and write values back before createContent reads the fields. Per consultation, getCachedData
 * gathers patient, mandator and consultation data once, and every entry row reuses it. Per entry,
 * createContent adds user, code, price, quantity, revenue, VAT and the billing state relative to
 * the cut-off date, following the column order of createHeadings.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.MwStUtil;
import at.wellavo.medelexis.buchhaltung.model.PatientUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechenbarUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.Fall;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Mandant;
import ch.elexis.data.Patient;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.model.SetDataException;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.LoggerFactory;

public class AlleLeistungen extends AbstractDataProvider {
	
	private static final String NAME = Messages.AlleLeistungen_Name;
	private static final String FIELD_AUSGANGSDATUM = "Ausgangsdatum";
	private static final String FIELD_STICHTAG = "Stichtag";
	/**
	 * Both dates start as the moment the provider is created. The setters copy into these
	 * instances rather than replacing them.
	 */
	private TimeTool stichtag = new TimeTool();
	private TimeTool starttag = new TimeTool();
	private boolean bOnlyActiveMandator;
	
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX,
		hidden = false, index = 1)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		this.bOnlyActiveMandator = val;
	}
	
	/**
	 * The widget receives the date as text in TimeTool format 11, and the setter parses it back
	 * with the TimeTool string constructor.
	 */
	@GetProperty(name = FIELD_AUSGANGSDATUM, widgetType = WidgetTypes.TEXT_DATE, hidden = false)
	public String metaGetStarttag(){
		return getStarttag().toString(11);
	}
	
	@SetProperty(name = FIELD_AUSGANGSDATUM, index = -2)
	public void metaSetStarttag(String tag) throws SetDataException{
		TimeTool tt = new TimeTool(tag);
		setStarttag(tt);
	}
	
	@GetProperty(name = FIELD_STICHTAG, widgetType = WidgetTypes.TEXT_DATE, hidden = false)
	public String metaGetStichtag(){
		return getStichtag().toString(11);
	}
	
	@SetProperty(name = FIELD_STICHTAG)
	public void metaSetStichtag(String stichtag) throws SetDataException{
		TimeTool tt = new TimeTool(stichtag);
		setStichtag(tt);
	}
	
	public void setStarttag(TimeTool starttag){
		this.starttag.set(starttag);
	}
	
	/**
	 * Returns a copy, so callers cannot change the stored date through the result.
	 */
	public TimeTool getStarttag(){
		return new TimeTool(starttag);
	}
	
	public void setStichtag(TimeTool stichtag){
		this.stichtag.set(stichtag);
	}
	
	public TimeTool getStichtag(){
		return new TimeTool(stichtag);
	}
	
	public AlleLeistungen(){
		super(NAME);
	}

	@Override
	public String getDescription(){
		return Messages.AlleLeistungen_Description;
	}
	
	/**
	 * Twenty-two columns. createContent fills rows by position, so any change here needs the same
	 * change there.
	 */
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		ret.add(Messages.HeaderAccountingSystem);
		ret.add(Messages.HeaderInvoicingParty);
		ret.add(Messages.HeaderMandator);
		ret.add(Messages.HeaderUser);
		ret.add(Messages.HeaderTreatmentDate);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientDateOfBirth);
		ret.add(Messages.HeaderPatientSex);
		ret.add(Messages.HeaderPatientCity);
		ret.add(Messages.HeaderText);
		ret.add(Messages.HeaderCode);
		ret.add(Messages.HeaderCodeAL);
		ret.add(Messages.HeaderCodeTL);
		ret.add(Messages.HeaderCodeSystem);
		ret.add(Messages.HeaderTaxPointValue);
		ret.add(Messages.HeaderQuantity);
		ret.add(Messages.HeaderPurchaseCosts);
		ret.add(Messages.HeaderSaleCosts);
		ret.add(Messages.HeaderSales);
		ret.add(Messages.HeaderVat);
		ret.add(Messages.HeaderBillState);
		return ret;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){

		// Consultations between starttag and stichtag, optionally only those of the active
		// mandator.
		List<Konsultation> konsultationen =
			KonsultationUtil.getKonsultation(starttag, stichtag, bOnlyActiveMandator);
		
		java.util.ArrayList<Comparable<?>[]> result = new java.util.ArrayList<Comparable<?>[]>();
		Comparable[] row;
		
		// Progress is counted in consultations, not in entries.
		monitor.beginTask(NAME, konsultationen.size());
		long time = System.currentTimeMillis();
		int headingsSize = dataSet.getHeadings().size();
		for (Konsultation konsultation : konsultationen) {
			Fall fall = konsultation.getFall();
			// A consultation without a case has no patient to report and contributes no rows.
			if (fall == null) {
				continue;
			}
			Patient patient = fall.getPatient();
			Mandant mandant = konsultation.getMandant();
			// Computed once per consultation because these values are the same for all of its
			// entries.
			String[] cachedData = getCachedData(konsultation, patient, mandant);
			// The status text depends on stichtag, so the same consultation can show a different
			// state for another cut-off date.
			String billState = KonsultationUtil.getStatusText(konsultation, stichtag);
			// The listed field names are the ones the row-building calls below read from each
			// entry.
			List<Verrechnet> verrechnete = konsultation.getLeistungen(new String[] {
				"userID", "Leistg_txt", "VK_Scale", "Zahl", "Scale2", "EK_Kosten", "VK_Preis", "Scale",
				"VK_TP"
			});
			// Without a mandator or a patient, the consultation contributes no rows.
			if ((mandant != null) && (patient != null) && (verrechnete != null)) {
				
				for (Verrechnet verrechnet : verrechnete) {
					IVerrechenbar verrechenbar = verrechnet.getVerrechenbar();
					// Sized from the dataset headings, so the number of writes below must match
					// the count in createHeadings.
					row = new Comparable[headingsSize];
					int index = 0;
					// cachedData slots map to columns as follows: 0 accounting system, 1 invoicing
					// party, 2 mandator, 3 treatment date, 4 patient name, 5 city. The user,
					// patient number, birth date and sex in between come straight from the entry
					// and the patient.
					row[index++] = cachedData[0];
					row[index++] = cachedData[1];
					row[index++] = cachedData[2];
					row[index++] = KontaktUtil.getName(VerrechnetUtil.getUser(verrechnet));
					row[index++] = cachedData[3];
					row[index++] = cachedData[4];
					row[index++] = PatientUtil.getId(patient);
					row[index++] = PatientUtil.getGeburtsDatum(patient);
					row[index++] = patient.getGeschlecht();
					row[index++] = cachedData[5];
					row[index++] = verrechnet.getText();
					row[index++] = VerrechenbarUtil.getCode(verrechenbar);
					row[index++] = VerrechenbarUtil.getAL(verrechnet, verrechenbar);
					row[index++] = VerrechenbarUtil.getTL(verrechnet, verrechenbar);
					row[index++] = VerrechnetUtil.getCodesystemName(verrechnet);
					row[index++] = verrechnet.getTPW();
					row[index++] = VerrechnetUtil.getZahl(verrechnet);
					row[index++] = verrechnet.getKosten();
					row[index++] = verrechnet.getEffPreis();
					row[index++] = VerrechnetUtil.getUmsatz(verrechnet);
					row[index++] = MwStUtil.getVatScale(verrechnet);
					row[index++] = billState;
					
					// A cancel returns before dataSet.setContent, so the rows gathered so far are
					// discarded.
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					result.add(row);
				}
			}
			monitor.worked(1);
		}
		dataSet.setContent(result);
		// The duration is integer-divided into whole seconds, so runs under one second log 0.
		LoggerFactory.getLogger(AlleLeistungen.class)
			.debug("calculation of konsultations size: " + konsultationen.size() + " took "
				+ ((System.currentTimeMillis() - time) / 1000) + " seconds.");
		monitor.done();
		return Status.OK_STATUS;
	}
	
	/**
	 * Returns six strings in the fixed slot order that createContent reads. Slots 1 and 2 stay
	 * empty when the mandator is null, and slots 4 and 5 stay empty when the patient is null.
	 */
	private String[] getCachedData(Konsultation konsultation, Patient patient,
		Mandant mandant){
		
		if (patient != null) {
			// to pre-load the fields in the patient cache
			patient.get(false, new String[] {
				"Name", "Vorname", "Geburtsdatum", "Geschlecht", "PatientNr"
			});
		}
		String[] data = new String[] {
			"", "", "", "", "", ""
		};
		if (mandant != null) {
			data[1] = KontaktUtil.getName(mandant.getRechnungssteller());
			data[2] = KontaktUtil.getName(mandant);
		}
		if (patient != null) {
			data[4] = KontaktUtil.getName(patient);
			data[5] = KontaktUtil.getOrt(patient);
		}
		
		data[0] = KonsultationUtil.getAbrechnungsSystem(konsultation);
		data[3] = KonsultationUtil.getDatum(konsultation);
		return data;
	}
}
