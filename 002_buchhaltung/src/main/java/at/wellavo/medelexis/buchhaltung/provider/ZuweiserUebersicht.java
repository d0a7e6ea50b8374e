/*
 * Counts the cases behind consultations in a date range by their referring contact, found under
 * the key "Zuweiser". The range comes from the from and to fields, which are exposed as date text
 * properties; from is moved to January 1 of its year when the provider is built. createContent
 * loads consultations through KonsultationUtil and collects their distinct cases. It counts each
 * case either under its contact or as having none, then writes one row per contact, a row for
 * cases without a contact, and a total row.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.KonsultationUtil;

import ch.elexis.data.Fall;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Kontakt;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.model.SetDataException;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ZuweiserUebersicht extends AbstractDataProvider {

	private static final String NAME = Messages.ZuweiserUebersicht_Name;
	
	/**
	 * The same names on the GetProperty and SetProperty annotations pair each getter with its
	 * setter.
	 */
	private static final String FIELD_FROM = "Datum von";
	private static final String FIELD_TO = "Datum bis";
	
	private TimeTool to = new TimeTool();
	private TimeTool from = new TimeTool();
	private boolean bOnlyActiveMandator;
	
	/**
	 * Working state for one run; createContent resets all three at its start.
	 */
	private Set<Fall> uniqueFaelle;
	private Map<Kontakt, Integer> zuweiserMap;
	private Integer noZuweiserCount;
	
	@GetProperty(name="Nur aktueller Mandant", index=3, widgetType = WidgetTypes.BUTTON_CHECKBOX)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name="Nur aktueller Mandant", index=3)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}
	
	/**
	 * Shown in the toString(11) form; metaSetFrom parses the text with the TimeTool constructor.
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
	public void metaSetTo(String toStr) throws SetDataException{
		TimeTool tt = new TimeTool(toStr);
		setTo(tt);
	}
	
	/**
	 * Copies into the stored instance, and the getters return copies, so callers can't change the
	 * stored range through a returned value.
	 */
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
	
	public ZuweiserUebersicht(){
		super(NAME);
		
		// Calendar.MONTH 0 is January, so from becomes the first day of its year.
		from.set(Calendar.MONTH, 0);
		from.set(Calendar.DATE, 1);
	}
	
	@Override
	public String getDescription() {
		return Messages.ZuweiserUebersicht_Description;
	}

	@Override
	protected List<String> createHeadings() {
		List<String> ret = new ArrayList<String>();
		ret.add("Zuweiser");
		ret.add("Faelle");
		return ret;
	}

	@Override
	protected IStatus createContent(IProgressMonitor monitor) {	
		uniqueFaelle = new HashSet<Fall>();
		noZuweiserCount = 0;
		zuweiserMap = new HashMap<Kontakt, Integer>();
		
		List<Konsultation> konsultationen =	KonsultationUtil.getKonsultation(from, to, bOnlyActiveMandator);
		// Consultations without a case are skipped. The HashSet counts each case once even when it
		// has several consultations.
		konsultationen.stream().forEach(k -> {
			if (k.getFall() != null)
				uniqueFaelle.add(k.getFall());
		});
		
		monitor.beginTask(NAME, uniqueFaelle.size());
		Iterator<Fall> usedFaellen = uniqueFaelle.iterator();
		while (usedFaellen.hasNext()) {
			Fall fall = usedFaellen.next();
			
			// Each case falls into exactly one bucket: the count of its contact, or
			// noZuweiserCount when the lookup returns null.
			Kontakt zuweiser = fall.getRequiredContact("Zuweiser");
			if (zuweiser != null) {
				Integer count = zuweiserMap.get(zuweiser);
				if (count == null)
					count = 0;
				// Pre-increment, so a contact's first case stores 1.
				zuweiserMap.put(zuweiser, ++count);
			} else {
				++noZuweiserCount;
			}
			monitor.worked(1);
			if(monitor.isCanceled()) {
				// Returning on cancel leaves dataSet content unset for this run.
				return Status.CANCEL_STATUS;
			}
		}
		
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		
		// Keys are Kontakt objects in a HashMap, so the rows appear in no fixed order.
		for (Kontakt zuweiser : zuweiserMap.keySet()) {
			Comparable[] row = new Comparable[dataSet.getHeadings().size()];
			row[0] = zuweiser.getLabel();
			row[1] = zuweiserMap.get(zuweiser);
			result.add(row);
		}
		
		Comparable[] row = new Comparable[dataSet.getHeadings().size()];
		row[0] = "ohne Zuweiser";
		row[1] = noZuweiserCount;
		result.add(row);
		
		row = new Comparable[dataSet.getHeadings().size()];
		row[0] = "Total";
		// Equals the sum of all rows above, because each case was counted in exactly one of them.
		row[1] = uniqueFaelle.size();
		result.add(row);
		
		dataSet.setContent(result);
		monitor.done();
		return Status.OK_STATUS;
	}
	
}
