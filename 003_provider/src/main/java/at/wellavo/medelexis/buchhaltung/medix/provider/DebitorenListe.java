/*
 * Builds a receivables list: one row for each bill that is still open on a cut-off date, showing
 * bill, patient, receiver and money columns. The two dates and the active-mandator flag are
 * exposed as properties through the GetProperty/SetProperty pairs and are read by createContent.
 * createContent asks RechnungUtil.getRechnungen for the bills between the start date and the
 * cut-off, drops those with nothing outstanding, and hands the collected rows to dataSet. Each row
 * is filled in the same column order that createHeadings lists.
 */
package at.wellavo.medelexis.buchhaltung.medix.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.PatientUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;

import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;
import ch.rgw.tools.Money;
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
	private static final String FIELD_AUSGANGSDATUM = "Ausgangsdatum"; //$NON-NLS-1$
	private static final String FIELD_STICHTAG = "Stichtag"; //$NON-NLS-1$
	/**
	 * Cut-off date, defaulting to the moment of construction; it is both the upper bound of the
	 * bill query and the date at which total, paid and outstanding amounts are evaluated.
	 */
	private TimeTool stichtag = new TimeTool();
	/**
	 * Lower bound of the bill query; the constructor moves it to 1 January of the current year.
	 */
	private TimeTool starttag = new TimeTool();
	/**
	 * Passed unchanged as the third argument of RechnungUtil.getRechnungen.
	 */
	private boolean bOnlyActiveMandator;
	
	/**
	 * Each getter and setter pair is linked by the same property name, and index 1 is repeated on
	 * both, so a rename must be made on both annotations.
	 */
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 1)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}

	@GetProperty(name = FIELD_AUSGANGSDATUM, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetStarttag(){
		return getStarttag().toString(11);
	}
	
	/**
	 * The text is parsed by TimeTool's string constructor and then stored through setStarttag, so
	 * the field object itself is kept.
	 */
	@SetProperty(name = FIELD_AUSGANGSDATUM, index = -2)
	public void metaSetStarttag(String tag) throws SetDataException{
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
	
	/**
	 * Writes into the existing field object instead of replacing the reference; createContent
	 * passes this same object to the query.
	 */
	public void setStarttag(TimeTool starttag){
		this.starttag.set(starttag);
	}
	/**
	 * Returns a new TimeTool built from the field, so a caller changing the result does not move
	 * the start date; getStichtag does the same.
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
	
	/**
	 * Only month and day are changed, so a provider created during year Y starts on 1 January Y at
	 * the current time of day, while the cut-off stays at now.
	 */
	public DebitorenListe(){
		super(NAME);
		
		starttag.set(Calendar.MONTH, Calendar.JANUARY);
		starttag.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public String getDescription(){
		return Messages.DebitorenListe_Description;
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<>();
		
		ret.add(Messages.HeaderBillDate);
		ret.add("Beh. Von");
		ret.add("Beh. Bis");
		ret.add(Messages.HeaderBillNumber);
		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderPatientCity);
		ret.add(Messages.HeaderReceiverName);
		ret.add(Messages.HeaderReceiverCity);
		ret.add(Messages.HeaderBillTotal);
		ret.add(Messages.HeaderBillPayed);
		ret.add(Messages.HeaderBillOutstanding);
		
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		List<Rechnung> rechnungen = RechnungUtil.getRechnungen(starttag, stichtag, bOnlyActiveMandator);
		ArrayList<Comparable<?>[]> result = new ArrayList<>();
		monitor.beginTask(NAME, rechnungen.size());
		long time = System.currentTimeMillis();
		
		// Bills with a zero outstanding amount as of the cut-off are skipped without a progress
		// tick, so the monitor may end below its announced total.
		for(Rechnung rechnung : rechnungen) {
			// don't show paid entries
			if(RechnungUtil.getOffenMoneyIgnoreStorno(rechnung, stichtag).isZero()) {
				continue;
			}
			try {
				Patient patient = RechnungUtil.getPatient(rechnung);
				Kontakt empfaenger = RechnungUtil.getEmpfaenger(rechnung);
				// The row has one cell per heading, and the fill order below must match
				// createHeadings exactly: date, treatment from/to, number, patient id, name and
				// city, receiver name and city, total, paid, outstanding.
				Comparable[] row = new Comparable[dataSet.getHeadings().size()];

				int index = 0;
				row[index++] = RechnungUtil.getDatum(rechnung);
				row[index++] = rechnung.getDatumVon();
				row[index++] = rechnung.getDatumBis();
				row[index++] = rechnung.getNr();
				
				row[index++] = PatientUtil.getId(patient);
				row[index++] = KontaktUtil.getName(patient);
				row[index++] = KontaktUtil.getOrt(patient);
				
				row[index++] = KontaktUtil.getName(empfaenger);
				row[index++] = KontaktUtil.getOrt(empfaenger);
				
				// All three amounts are taken as of the cut-off, and the outstanding value is
				// computed a second time here after the skip test above.
				row[index++] = RechnungUtil.getTotal(rechnung, stichtag);
				row[index++] = getBezahltNoStorno(rechnung, stichtag);
				row[index++] = RechnungUtil.getOffenMoneyIgnoreStorno(rechnung, stichtag);
				
				result.add(row);
				
				// Cancellation is checked only after a row has been added; returning CANCEL_STATUS
				// here leaves dataSet without the rows collected so far.
				monitor.worked(1);
				if(monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			} catch(Exception e) {
				ElexisStatus status = new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung", 1, //$NON-NLS-1$
					"Auswertung DebitorenListe.", e, 3); //$NON-NLS-1$
				StatusManager.getManager().handle(status);
			}
		}
		// Elapsed milliseconds are divided as longs, so 2500 ms is logged as 2 seconds.
		LoggerFactory
			.getLogger(DebitorenListe.class).debug("calculation of rechnungen size: " + rechnungen.size() //$NON-NLS-1$
				+ " took " + ((System.currentTimeMillis() - time) / 1000l) + " seconds."); //$NON-NLS-1$ //$NON-NLS-2$
		
		dataSet.setContent(result);
		
		monitor.done();
		return Status.OK_STATUS;
	}
	
	/**
	 * Paid amount minus the cancelled amount, both as of the cut-off, returned as text; for
	 * example 100 paid and 30 cancelled gives the amount string of 70.
	 */
	private String getBezahltNoStorno(Rechnung rechnung, TimeTool stichtag){
		Money bezahlt = RechnungUtil.getBezahltMoney(rechnung, stichtag);
		bezahlt = bezahlt.subtractMoney(RechnungUtil.getStornoAmount(rechnung, stichtag));
		return bezahlt.getAmountAsString();
	}
}
