/*
 * Builds a debtor list: bills that still have money outstanding on a cut-off date (stichtag), with
 * one totals row at the end. The annotated property methods expose starttag, stichtag and
 * bOnlyActiveMandator as input widgets. createContent fetches bills through RechnungUtil and keeps
 * only those that are not cancelled and have a non-zero outstanding amount. Each kept bill gives
 * one row with empty sum cells, and the final row fills only the three sum cells. Cell order in
 * createContent must follow the heading order in createHeadings.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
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
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.model.SetDataException;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.LoggerFactory;

public class DebitorenListe extends AbstractDataProvider {

	private static final String NAME = Messages.DebitorenListe_Name;

	private static final String FIELD_AUSGANGSDATUM = "Ausgangsdatum";
	private static final String FIELD_STICHTAG = "Stichtag";

	// define variables
	private TimeTool stichtag = new TimeTool();
	/**
	 * The constructor moves this back to the first of January. Only month and day are changed, so
	 * the year and time of day keep their values from construction.
	 */
	private TimeTool starttag = new TimeTool();
	/**
	 * Defaults to false until the checkbox setter is called.
	 */
	private boolean bOnlyActiveMandator;

	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyActiveMandator(){
		return this.bOnlyActiveMandator;
	}

	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		this.bOnlyActiveMandator = val;
	}

	/**
	 * Create the meta settings.
	 */
	@GetProperty(name = FIELD_AUSGANGSDATUM, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetStarttag(){
		return getStarttag().toString(11);
	}

	@SetProperty(name = FIELD_AUSGANGSDATUM, index = -2)
	public void metaSetStarttag(String tag) throws SetDataException{
		// The text is turned into a TimeTool, which setStarttag copies into the existing field.
		TimeTool tt = new TimeTool(tag);
		setStarttag(tt);
	}

	@GetProperty(name = FIELD_STICHTAG, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetStichtag(){
		return getStichtag().toString(11);
	}

	@SetProperty(name = FIELD_STICHTAG)
	public void metaSetStichtag(String stichtag) throws SetDataException{
		TimeTool tt = new TimeTool(stichtag);
		setStichtag(tt);
	}

	// set get methods for TimeTool!
	public void setStarttag(TimeTool starttag){
		// Writes into the existing field object instead of storing the caller's reference, so
		// later changes to the argument do not move the period.
		this.starttag.set(starttag);
	}

	public TimeTool getStarttag(){
		// Returns a new instance, so callers cannot change the field through the result.
		return new TimeTool(this.starttag);
	}

	public void setStichtag(TimeTool stichtag){
		this.stichtag.set(stichtag);
	}

	public TimeTool getStichtag(){
		return new TimeTool(this.stichtag);
	}

	// starttag defaults to the first of January of the current year
	public DebitorenListe(){
		super(NAME);
		this.starttag.set(Calendar.MONTH, Calendar.JANUARY);
		this.starttag.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public String getDescription(){
		return Messages.DebitorenListe_Description;
	}

	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<>();
		ret.add(Messages.HeaderBillDate);
		ret.add(Messages.HeaderBillNumber);

		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderPatientCity);
		ret.add(Messages.HeaderReceiverName);
		ret.add(Messages.HeaderReceiverCity);

		ret.add(Messages.HeaderBillTotal);
		ret.add(Messages.HeaderBillPayed);
		ret.add(Messages.HeaderBillOutstanding);

		ret.add(Messages.HeaderSumTotal);
		ret.add(Messages.HeaderSumPayed);
		ret.add(Messages.HeaderSumOutstanding);
		
		return ret;
	}

	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		// RechnungUtil selects the bills by period and mandator; the loop below filters them
		// further.
		List<Rechnung> rechnungen = RechnungUtil.getRechnungen(starttag, stichtag, bOnlyActiveMandator);
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		long time = System.currentTimeMillis();
		monitor.beginTask(NAME, rechnungen.size());

		// The running totals stay at zero if no bill qualifies, and the sum row then shows zero
		// amounts.
		Double sumTotal = new Double(0);
		Double sumBezahlt = new Double(0);
		Double sumOffen = new Double(0);

		for (Rechnung rechnung : rechnungen) {
			// A bill is kept only if its outstanding amount on the stichtag is non-zero and it is
			// not cancelled. For example, a bill fully paid before the stichtag has zero
			// outstanding and gets no row.
			if (!RechnungUtil.getOffenMoney(rechnung, stichtag).isZero()
				&& !RechnungUtil.isStorno(rechnung)) {
				// If building a row throws, the exception is reported as a warning through
				// StatusManager and the loop continues with the next bill.
				try {
					Patient patient = RechnungUtil.getPatient(rechnung);
					Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
					
					// The array has one slot per heading, 13 in all. The index sequence below must
					// match createHeadings exactly.
					Comparable[] row = new Comparable[dataSet.getHeadings().size()];
					int index = 0;
					row[index++] = RechnungUtil.getDatum(rechnung);
					row[index++] = rechnung.getNr();

					row[index++] = PatientUtil.getId(patient);
					row[index++] = KontaktUtil.getName(patient);
					row[index++] = KontaktUtil.getOrt(patient);
					row[index++] = KontaktUtil.getName(empfaenger);
					row[index++] = KontaktUtil.getOrt(empfaenger);

					row[index++] = RechnungUtil.getTotal(rechnung, stichtag);
					row[index++] = RechnungUtil.getBezahlt(rechnung, stichtag);
					row[index++] = RechnungUtil.getOffen(rechnung, stichtag);

					// add sum and results
					sumTotal = sumTotal + RechnungUtil.getTotalAsDouble(rechnung, stichtag);
					// The paid and outstanding totals use the Money amounts, while the overall
					// total uses the double from getTotalAsDouble.
					sumBezahlt = sumBezahlt + RechnungUtil.getBezahltMoney(rechnung, stichtag).getAmount();
					sumOffen = sumOffen + RechnungUtil.getOffenMoney(rechnung, stichtag).getAmount();
					
					// sum columns stay empty in bill rows
					row[index++] = "";
					row[index++] = "";
					row[index++] = "";
					
					result.add(row);
					
					monitor.worked(1);
					// Cancelling returns before setContent is called, so the data set keeps no
					// partial result.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				} catch (Exception e) {
					ElexisStatus status =
						new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung",
							1, "Auswertung DebitorenListe.", e,
							3);
					StatusManager.getManager().handle(status);
				}
			}
		}
		
		// The sum row has ten empty cells and then the three totals. The totals are strings
		// formatted by NumberUtil, not the value objects used in bill rows.
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		// bill columns stay empty in the sum row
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
		
		row[index++] = NumberUtil.valueAsString(sumTotal);
		row[index++] = NumberUtil.valueAsString(sumBezahlt);
		row[index++] = NumberUtil.valueAsString(sumOffen);
		
		result.add(row);
		
		// and log the calculation time.
		LoggerFactory
			.getLogger(DebitorenListe.class)
			.debug(
				new StringBuilder("calculation of rechnungen size: ").append(rechnungen.size())
					.append(" took ")
					.append((System.currentTimeMillis() - time) / 1000) //$NON-NLS-1$
					.append(" seconds.").toString()); //$NON-NLS-1$
		
		// Content is published only after every bill has been processed.
		dataSet.setContent(result);
		monitor.done();
		return Status.OK_STATUS;
	}
}
