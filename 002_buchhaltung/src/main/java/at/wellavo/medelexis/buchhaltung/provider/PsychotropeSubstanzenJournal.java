/*
 * Builds a table of dispensed articles from the consultations in the chosen period, with one row
 * per billed Artikelstamm article, and can limit it to GTINs found in the psychotropic reference
 * data. getDescription loads the GTIN map from the reference data importer and is the only place
 * that sets that field. run refuses to start when the psychotropic filter is on and the map is
 * null or empty, and createContent relies on that check before calling containsKey. createContent
 * gathers rows through addRow, sorts them twice and hands them to the dataset.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.internal.PsychotropeSubstanzenReferenceDataImporter;
import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.Artikel;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Patient;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;
import ch.unibe.iam.scg.archie.utils.DatasetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class PsychotropeSubstanzenJournal extends AbstractTimeSeries {
	
	private static final String NAME = "Journal abgegebene Artikel";
	/**
	 * Set through the "Nur psychotrope" checkbox; when true, only articles whose GTIN is a key of
	 * gtinArticleNameMap produce rows.
	 */
	private boolean bOnlyPsychotrope;
	private boolean bOnlyActiveMandator;
	/**
	 * Keyed by GTIN, and only the keys are read here; it stays null until getDescription has run.
	 */
	private Map<String, String> gtinArticleNameMap;
	
	public PsychotropeSubstanzenJournal(){
		super(NAME);
	}
	
	@GetProperty(name = "Nur psychotrope", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyPsychotrope(){
		return bOnlyPsychotrope;
	}
	
	@SetProperty(name = "Nur psychotrope", index = 1)
	public void setOnlyPsychotrope(boolean val){
		bOnlyPsychotrope = val;
	}
	
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 2)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 2)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}
	
	@Override
	public String getDescription(){
		// Reloading on every description request picks up reference data that was imported after
		// this provider was created.
		gtinArticleNameMap =
			PsychotropeSubstanzenReferenceDataImporter.getGtinArticleNameMap();
		if (gtinArticleNameMap != null && !gtinArticleNameMap.isEmpty()) {
			return "Alle Abgabe von psychotropen Substanzen über einen bestimmten Zeitraum.";
		}
		return
			"Bitte den Datensatz der psychotropen Substanzen über Datei > Referenzdaten aktualisieren initialisieren.\n\n"
				+ "Alle Abgabe von psychotropen Substanzen über einen bestimmten Zeitraum.";
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		
		ret.add("Patient");
		ret.add(Messages.HeaderMandator);
		ret.add(Messages.HeaderUser);
		ret.add(Messages.HeaderDate);
		ret.add("Anzahl");
		ret.add("GTIN");
		ret.add("Artikel");
		ret.add("Packung");
		
		return ret;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		TimeTool from =
			new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to =
			new TimeTool(getEndDate().getTimeInMillis());
		
		ArrayList<Comparable<?>[]> result =
			new ArrayList<Comparable<?>[]>();
		
		List<Konsultation> encounters =
			KonsultationUtil.getKonsultation(from, to, bOnlyActiveMandator);
		// Each consultation counts as one unit of work, including those skipped for lacking a case
		// or patient, so progress reaches the total.
		monitor.beginTask(NAME, encounters.size());
		for (Konsultation encounter : encounters) {
			// Consultations without a case or patient yield no rows.
			if (encounter.getFall() != null && encounter.getFall().getPatient() != null) {
				Patient patient =
					encounter.getFall().getPatient();
				List<Verrechnet> leistungen = encounter.getLeistungen();
				for (Verrechnet verrechnet : leistungen) {
					if (VerrechnetUtil.isArtikelstamm(verrechnet)) {
						IVerrechenbar verrechenbar =
							verrechnet.getVerrechenbar();
						// Only Artikel instances are passed on, because addRow casts to Artikel to
						// read the name and package size.
						if (verrechenbar instanceof Artikel) {
							String gtin = ((Artikel) verrechenbar).getGTIN();
							if (bOnlyPsychotrope) {
								if (gtinArticleNameMap.containsKey(gtin)) {
									addRow(patient, encounter, verrechnet, verrechenbar, gtin,
										result);
								}
							} else {
								addRow(patient, encounter, verrechnet, verrechenbar, gtin, result);
							}
						}
					}
				}
			}
			monitor.worked(1);
			// Cancelling returns before setContent, so the dataset keeps whatever content it had
			// before.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
		}
		
		@SuppressWarnings("rawtypes")
		DatasetHelper.DatasetColumnComparator comparator =
			new DatasetHelper.DatasetColumnComparator();
		// Column 3 is the date and column 1 the mandator label; because Collections.sort is
		// stable, the second sort by mandator keeps the date order from this first pass inside
		// each mandator group.
		comparator.setSortColumn(3);
		comparator.setSortDirection(SWT.DOWN);
		Collections.sort(result, comparator);
		
		comparator =
			new DatasetHelper.DatasetColumnComparator();
		comparator.setSortColumn(1);
		Collections.sort(result, comparator);
		
		dataSet.setContent(result);
		monitor.done();
		return Status.OK_STATUS;
	}
	
	private void addRow(Patient patient, Konsultation encounter, Verrechnet verrechnet,
		IVerrechenbar verrechenbar, String gtin, ArrayList<Comparable<?>[]> result){
		// The row width is taken from the headings, eight columns, and index must advance in the
		// same order as createHeadings.
		Comparable[] row =
			new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		row[index++] = patient.getLabel();
		// A consultation without mandator keeps its row, with the mandator left empty.
		row[index++] = encounter.getMandant() != null ? encounter.getMandant().getLabel() : "";
		// The user comes from the billed item, not from the consultation.
		row[index++] = KontaktUtil.getName(VerrechnetUtil.getUser(verrechnet));
		row[index++] = encounter.getDatum();
		row[index++] = verrechnet.getZahl();
		row[index++] = gtin;
		row[index++] = ((Artikel) verrechenbar).getName();
		row[index++] = ((Artikel) verrechenbar).getPackungsGroesse();
		result.add(row);
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor){
		// A journal limited to psychotropic substances needs the reference data, so without it the
		// user gets an error dialog and the job is cancelled instead of producing an empty table.
		if (bOnlyPsychotrope
			&& (gtinArticleNameMap == null || gtinArticleNameMap.isEmpty())) {
			// syncExec runs the dialog on the UI thread and waits for it to close before the job
			// returns.
			Display.getDefault().syncExec(() -> {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Keine Referenzdaten",
					"Bitte den Datensatz der psychtoropen Artikel über Datei > Referenzdaten aktualisieren initialisieren.");
			});
			return Status.CANCEL_STATUS;
		}
		
		return super.run(monitor);
	}
}
