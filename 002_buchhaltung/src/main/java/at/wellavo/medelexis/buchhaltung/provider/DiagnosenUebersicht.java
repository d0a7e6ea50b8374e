/*
 * Counts how often each diagnosis occurs in the consultations of a date range and shows the counts
 * as a two-column table. createContent gets the consultations from KonsultationUtil using from, to
 * and the mandator flag. It counts diagnoses of the freetext code system together and tallies
 * every other diagnosis per distinct IDiagnose in diagnosisMap. The output has one row per counted
 * diagnosis, then a freetext row and a row with the total number of consultations. Both counters
 * are reset at the start of every run.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;

import ch.elexis.core.model.IDiagnose;
import ch.elexis.data.Konsultation;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.model.SetDataException;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Diagnosen Uebersicht provider.
 */
@SuppressWarnings("restriction")
public class DiagnosenUebersicht extends AbstractDataProvider {
	
	private static final String NAME = Messages.DiagnosenUebersicht_Name;
	
	private static final String FIELD_FROM = "Datum von";
	private static final String FIELD_TO = "Datum bis";
	
	private TimeTool to = new TimeTool();
	private TimeTool from = new TimeTool();
	private boolean bOnlyActiveMandator;

	/**
	 * Grouping relies on equals and hashCode of the IDiagnose implementation: two diagnosis
	 * objects count together only if they compare equal.
	 */
	private Map<IDiagnose, Integer> diagnosisMap;

	private Integer freetextCount;

	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 3)
	public boolean getOnlyActiveMandator(){
		return this.bOnlyActiveMandator;
	}

	@SetProperty(name = "Nur aktueller Mandant", index = 3)
	public void setOnlyActiveMandator(boolean val){
		this.bOnlyActiveMandator = val;
	}

	/**
	 * Create the meta settings.
	 */
	@GetProperty(name = FIELD_FROM, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetFrom(){
		return getFrom().toString(11);
	}
	
	@SetProperty(name = FIELD_FROM, index = 1)
	public void metaSetFrom(String tag) throws SetDataException{
		TimeTool tt = new TimeTool(tag);
		setFrom(tt);
	}
	
	@GetProperty(name = FIELD_TO, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetTo(){
		return getTo().toString(11);
	}
	
	@SetProperty(name = FIELD_TO, index = 2)
	public void metaSetTo(String toStr)
		throws SetDataException{
		TimeTool tt = new TimeTool(toStr);
		setTo(tt);
	}
	
	// set get methods for TimeTool!
	public void setFrom(TimeTool from){
		this.from.set(from);
	}
	
	public TimeTool getFrom(){
		return new TimeTool(this.from);
	}
	
	public void setTo(TimeTool to){
		this.to.set(to);
	}
	
	public TimeTool getTo(){
		return new TimeTool(this.to);
	}
	
	// from defaults to the first of January of the current year
	public DiagnosenUebersicht(){
		super(NAME);
		// Only month and day are changed, so the year and time of day keep their values from
		// construction.
		this.from.set(Calendar.MONTH, Calendar.JANUARY);
		this.from.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public String getDescription(){
		return Messages.DiagnosenUebersicht_Description;
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		ret.add("Diagnosen");
		ret.add("Konsultationen");
		
		return ret;
	}

	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		// Resetting both counters here stops a second run from adding to the previous run's
		// figures.
		freetextCount = 0;
		diagnosisMap = new HashMap<IDiagnose, Integer>();
		List<Konsultation> konsultationen = KonsultationUtil.getKonsultation(from, to, bOnlyActiveMandator);
		monitor.beginTask(NAME, konsultationen.size());

		for (Konsultation konsultation : konsultationen) {
			ArrayList<? extends IDiagnose> diagnosen =
				konsultation.getDiagnosen();
			for (IDiagnose diagnose : diagnosen) {
				// The comparison is exact and case-sensitive. A null code system name throws here,
				// and nothing in this method catches it.
				if(diagnose.getCodeSystemName().equals("freetext")) {
					freetextCount++;
				} else {
					// A diagnosis seen in three consultations goes from null, treated as 0, to 1,
					// then 2, then 3.
					Integer count = diagnosisMap.get(diagnose);
					count = (count == null) ? 0 : count;
					diagnosisMap.put(diagnose, count+1);
				}
			}

			monitor.worked(1);
			// Cancelling returns before setContent, so the previous content stays in place.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
		}
		// convert the diagnosis map into the data set content
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		// HashMap iteration order is unspecified, so diagnosis rows come out in no defined order.
		for (IDiagnose diagnose : diagnosisMap.keySet()) {
			Comparable[] row = new Comparable[dataSet.getHeadings().size()];
			// The label is built as code, a dash, the text, and the code system name in
			// parentheses.
			row[0] = diagnose.getCode() + " - " + diagnose.getText() + " (" + diagnose.getCodeSystemName() + ")";
			row[1] = diagnosisMap.get(diagnose); 
			result.add(row);
		}
		
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		row[0] = "Frei Text Diagnosen";
		row[1] = freetextCount;
		result.add(row);
		
		row = new Comparable[dataSet.getHeadings().size()];
		row[0] = "Konsultationen gesamt";
		// Counts every fetched consultation, including those without diagnoses. A consultation
		// with two diagnoses counts once here but adds to two diagnosis counts.
		row[1] = konsultationen.size();
		result.add(row);
		
		dataSet.setContent(result);
		
		monitor.done();
		return Status.OK_STATUS;
	}
}
