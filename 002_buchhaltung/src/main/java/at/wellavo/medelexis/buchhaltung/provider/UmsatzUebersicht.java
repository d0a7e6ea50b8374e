/*
 * Builds a revenue table for the selected date range, grouped by accounting system and then by
 * code system. createContent first fills modelMap from one of two sources: the consultations in
 * the range, or the bills in the range. Each position's revenue, TL and AL amounts are added to
 * the matching code-system summer. The map is then turned into rows, one per code system plus a
 * summary row per accounting system. A final block of rows, keyed by CODESYSTEM_ALLE, adds up all
 * systems together. The two boolean properties must be set before createContent runs, because they
 * choose the data source and the mandator filter.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.AbrechnungsSystemSummer;
import at.wellavo.medelexis.buchhaltung.model.CodeSystemSummer;
import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechenbarUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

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
 * An archie report that summarizes the revenue for a selected time period, broken down by
 * accounting system and code system; altogether the number of bills and patients involved per
 * accounting system, and finally the total sum of revenue per accounting system; if the "only
 * treatments" option is selected, the revenue is calculated on the generated treatments rather than
 * on the bills
 */
public class UmsatzUebersicht extends AbstractTimeSeries {

	/**
	 * Used both as the report title passed to the superclass and as the progress-monitor task
	 * name.
	 */
	private static final String NAME = Messages.UmsatzUebersicht_Name;
	/**
	 * Serves as the key of the combined summer and as the system label of the rows that total all
	 * accounting systems.
	 */
	private static final String CODESYSTEM_ALLE = Messages.UmsatzUebersicht_All;
	/**
	 * Keyed by accounting-system name and created lazily by addAbrechnungsSystem. It is null
	 * before and after each run. Right after the init step, null means that no consultation or
	 * bill reached getAbrechnungsSystem.
	 */
	private HashMap<String, AbrechnungsSystemSummer> modelMap;

	private boolean bOnlyActiveMandator;
	private boolean bOnlyConsultations;

	/**
	 * Create the report time series
	 */
	public UmsatzUebersicht(){
		super(NAME);
	}

	/**
	 * The getter and setter share a name and an index, so they bind to the same checkbox setting
	 * in the report's option form.
	 */
	@GetProperty(name = "Nur Leistungen (rechnungsunabhängig)", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyConsultations(){
		return bOnlyConsultations;
	}

	@SetProperty(name = "Nur Leistungen (rechnungsunabhängig)", index = 1)
	public void setOnlyConsultations(boolean val){
		this.bOnlyConsultations = val;
	}

	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 2)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}

	@SetProperty(name = "Nur aktueller Mandant", index = 2)
	public void setOnlyActiveMandator(boolean val){
		this.bOnlyActiveMandator = val;
	}

	/**
	 * Provide report description
	 *
	 * @return The description
	 */
	public String getDescription(){
		return Messages.UmsatzUebersicht_Description;
	}

	/**
	 * Gives eight columns. addSystemResults sizes its rows from this list and fills them
	 * positionally in this order, so both places must change together.
	 */
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();

		ret.add(Messages.HeaderAccountingSystem);
		ret.add(Messages.HeaderCodeSystem);
		ret.add(Messages.HeaderCodeSystemTotal);
		ret.add(Messages.HeaderCodeSystemTL);
		ret.add(Messages.HeaderCodeSystemAL);
		ret.add(Messages.HeaderBills);
		ret.add(Messages.HeaderPatients);
		ret.add(Messages.HeaderSalesTotal);
		return ret;
	}

	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		long time = System.currentTimeMillis();
		// Clears any map left by an earlier run so that lazy creation starts fresh.
		modelMap = null;
		if (bOnlyConsultations) {
			IStatus status = initModelFromConsultations(monitor);
			// The init methods return a non-OK status only when the user cancelled; per-item
			// errors do not stop them.
			if (!status.isOK()) {
				return Status.CANCEL_STATUS;
			}
		} else {
			IStatus status = initModelFromBills(monitor);
			if (!status.isOK()) {
				return Status.CANCEL_STATUS;
			}
		}

		// add systems to result set
		if (modelMap != null) {
			// Collects bill and patient counts and per-code sums across all systems while the
			// individual systems are written.
			AbrechnungsSystemSummer alleSystemSummer = new AbrechnungsSystemSummer();
			ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
			Set<String> systeme = modelMap.keySet();
			for (String system : systeme) {
				addSystemResults(system, result, alleSystemSummer);
			}
			// The combined summer is added only after the loop, because putting a new key while
			// iterating keySet would throw ConcurrentModificationException.
			addAbrechnungsSystem(CODESYSTEM_ALLE, alleSystemSummer);
			// Passing null stops the combined summer from being added into itself.
			addSystemResults(CODESYSTEM_ALLE, result, null);
			dataSet.setContent(result);

			Logger logger = LoggerFactory.getLogger(UmsatzUebersicht.class);
			// Integer division truncates the duration, so 2,500 ms is logged as 2 seconds.
			logger.debug(
				"calculation of systems size: " + systeme.size() + " took "
					+ (((System.currentTimeMillis() - time)) / 1000) + " seconds.");
		} else {
			// An empty range still sets an empty table rather than leaving old content.
			dataSet.setContent(new ArrayList<Comparable<?>[]>());
		}

		monitor.done();
		modelMap = null;
		return Status.OK_STATUS;
	}

	/**
	 * Only consultations are read here. The bills column therefore gets no addRechnung call, but a
	 * patient is added once per consultation.
	 */
	private IStatus initModelFromConsultations(IProgressMonitor monitor){
		// get consultation and add to model
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());

		List<Konsultation> konsultationen =
			KonsultationUtil.getKonsultation(from, to, bOnlyActiveMandator);

		// Reserves one work unit per consultation, matching the worked(1) call after each one.
		monitor.beginTask(NAME, konsultationen.size());

		for (Konsultation konsultation : konsultationen) {
			try {
				String abrechnungsSystem = konsultation.getFall().getAbrechnungsSystem();
				AbrechnungsSystemSummer abrechnungsSystemSummer =
					getAbrechnungsSystem(abrechnungsSystem);
				abrechnungsSystemSummer.addPatient(konsultation.getFall().getPatient());

				List<Verrechnet> verrechnete = konsultation.getLeistungen();
				for (Verrechnet verrechnet : verrechnete) {
					IVerrechenbar verrechenbar = verrechnet.getVerrechenbar();
					// The code-system name picks which CodeSystemSummer, and so which row,
					// receives the amounts. getCodeSystemSummer is used here to create or fetch
					// that summer.
					String codeSystem = VerrechnetUtil.getCodesystemName(verrechnet);
					CodeSystemSummer summer = abrechnungsSystemSummer.getCodeSystemSummer(codeSystem);
					summer.addTotal(VerrechnetUtil.getUmsatz(verrechnet).getAmount());
					summer.addAL(VerrechenbarUtil.getAL(verrechnet, verrechenbar));
					summer.addTL(VerrechenbarUtil.getTL(verrechnet, verrechenbar));
				}
				monitor.worked(1);
				// Cancellation is checked after each item. The partial model is dropped so that
				// createContent returns a cancel status.
				if (monitor.isCanceled()) {
					modelMap = null;
					return Status.CANCEL_STATUS;
				}
			} catch (Exception ex) {
				// A failing item is reported as a warning and skipped, and the loop goes on.
				// Amounts it added before the exception stay in the sums.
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
	 * Same flow as the consultation variant, but each bill is also counted and its positions come
	 * from the bill.
	 */
	private IStatus initModelFromBills(IProgressMonitor monitor){
		// get bills and add to model
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());

		List<Rechnung> rechnungen = RechnungUtil.getRechnungen(from, to, bOnlyActiveMandator);

		monitor.beginTask(NAME, rechnungen.size());

		for (Rechnung rechnung : rechnungen) {
			try {
				Patient patient = RechnungUtil.getPatient(rechnung);
				String abrechnungsSystem = rechnung.getFall().getAbrechnungsSystem();
				AbrechnungsSystemSummer abrechnungsSystemSummer =
					getAbrechnungsSystem(abrechnungsSystem);
				abrechnungsSystemSummer.addRechnung(rechnung);
				abrechnungsSystemSummer.addPatient(patient);

				List<Verrechnet> verrechnete = RechnungUtil.getVerrechnet(rechnung);
				for (Verrechnet verrechnet : verrechnete) {
					IVerrechenbar verrechenbar = verrechnet.getVerrechenbar();
					String codeSystem = VerrechnetUtil.getCodesystemName(verrechnet);
					CodeSystemSummer summer = abrechnungsSystemSummer.getCodeSystemSummer(codeSystem);
					summer.addTotal(VerrechnetUtil.getUmsatz(verrechnet).getAmount());
					summer.addAL(VerrechenbarUtil.getAL(verrechnet, verrechenbar));
					summer.addTL(VerrechenbarUtil.getTL(verrechnet, verrechenbar));
				}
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

	private void addSystemResults(String system, ArrayList<Comparable<?>[]> result,
		AbrechnungsSystemSummer alleSystemSummer){
		AbrechnungsSystemSummer abrechnungsSystemSummer = getAbrechnungsSystem(system);

		// Non-null only for the individual systems; their counts and code sums are folded into the
		// combined summer.
		if (alleSystemSummer != null) {
			alleSystemSummer.addPatientCnt(abrechnungsSystemSummer.getSumPat());
			alleSystemSummer.addRechnungCnt(abrechnungsSystemSummer.getSumRg());
		}

		Set<String> codes = abrechnungsSystemSummer.getCodes();
		// Running total of the code rows, written into the summary row. For example, codes with
		// totals 100 and 50 give a summary total of 150.
		Double systemTotal = new Double(0);
		for (String code : codes) {
			CodeSystemSummer codeSummer = abrechnungsSystemSummer.getCodeSystemSummer(code);
			if (alleSystemSummer != null) {
				CodeSystemSummer alleCodeSummer = alleSystemSummer.getCodeSystemSummer(code);
				alleCodeSummer.addTotal(codeSummer.getSumTotal());
				alleCodeSummer.addTL(codeSummer.getSumTL());
				alleCodeSummer.addAL(codeSummer.getSumAL());
			}

			systemTotal += codeSummer.getSumTotal();
			// Exactly eight values are written below. Fewer headings would throw an index error,
			// and more would leave nulls in the row.
			Comparable[] row = new Comparable[dataSet.getHeadings().size()];
			int index = 0;
			row[index++] = system;
			row[index++] = code;
			row[index++] = NumberUtil.valueAsString(codeSummer.getSumTotal());
			row[index++] = NumberUtil.valueAsString(codeSummer.getSumTL());
			row[index++] = NumberUtil.valueAsString(codeSummer.getSumAL());
			// Bill, patient and sales columns stay blank on code rows; only the summary row fills
			// them.
			row[index++] = "";
			row[index++] = "";
			row[index++] = "";
			result.add(row);
		}
		// Summe aller Codes
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		// The summary row leaves the code columns blank and fills the counts and the system total.
		int index = 0;
		row[index++] = system;
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		row[index++] = "";
		// The combined summer's counts were set through addRechnungCnt and addPatientCnt, so they
		// are read back with the matching getters.
		if (CODESYSTEM_ALLE.equals(system)) {
			row[index++] = abrechnungsSystemSummer.getRechnungCnt();
			row[index++] = abrechnungsSystemSummer.getPatientCnt();
		} else {
			row[index++] = abrechnungsSystemSummer.getSumRg();
			row[index++] = abrechnungsSystemSummer.getSumPat();
		}
		row[index++] = NumberUtil.valueAsString(systemTotal);
		result.add(row);
	}

	/**
	 * Creates the map on first use and adds an empty summer only when the key is absent, so
	 * existing sums are never replaced.
	 */
	private void addAbrechnungsSystem(String abrechnungsSystem){
		if (modelMap == null) {
			modelMap = new HashMap<String, AbrechnungsSystemSummer>();
		}
		if (modelMap.get(abrechnungsSystem) == null) {
			modelMap.put(abrechnungsSystem, new AbrechnungsSystemSummer());
		}
	}

	/**
	 * Replaces any entry under the key and requires modelMap to be non-null already.
	 */
	private void addAbrechnungsSystem(String abrechnungsSystem,
		AbrechnungsSystemSummer summer){
		modelMap.put(abrechnungsSystem, summer);
	}

	/**
	 * Creating the entry first means the returned summer is never null, so callers can add to it
	 * directly.
	 */
	private AbrechnungsSystemSummer getAbrechnungsSystem(String abrechnungsSystem){
		addAbrechnungsSystem(abrechnungsSystem);
		return modelMap.get(abrechnungsSystem);
	}
}
