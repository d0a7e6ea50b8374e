// Stand-in for the statistics framework's provider over a period: start (default 1 January of this
// year) and end (default today), set in the form as dd.MM.yyyy.
package ch.unibe.iam.scg.archie.model;

import java.util.Calendar;

import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

public abstract class AbstractTimeSeries extends AbstractDataProvider {
	public static final String FIELD_START = "Startdatum";
	public static final String FIELD_END = "Enddatum";
	private final TimeTool startDate = new TimeTool();
	private final TimeTool endDate = new TimeTool();

	public AbstractTimeSeries(String name){
		super(name);
		startDate.set(Calendar.MONTH, Calendar.JANUARY);
		startDate.set(Calendar.DAY_OF_MONTH, 1);
	}

	public Calendar getStartDate(){
		return startDate;
	}

	public Calendar getEndDate(){
		return endDate;
	}

	@GetProperty(name = FIELD_START, index = -2, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetStartDate(){
		return startDate.toString(11);
	}

	@SetProperty(name = FIELD_START, index = -2)
	public void metaSetStartDate(String date) throws SetDataException{
		setDate(startDate, date);
	}

	@GetProperty(name = FIELD_END, index = -1, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetEndDate(){
		return endDate.toString(11);
	}

	@SetProperty(name = FIELD_END, index = -1)
	public void metaSetEndDate(String date) throws SetDataException{
		setDate(endDate, date);
	}

	private static void setDate(TimeTool target, String date) throws SetDataException{
		if (!target.set(date)) {
			throw new SetDataException("Ungültiges Datum: " + date);
		}
	}
}
