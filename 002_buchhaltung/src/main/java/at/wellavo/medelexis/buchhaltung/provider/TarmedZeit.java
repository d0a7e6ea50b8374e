/*
 * Builds a statistic that reports, for each selected mandator, how many minutes of Tarmed services
 * were billed in a date range. The minutes are split into a total, time for services from an
 * "absent" code list, time for services from an MPA code list, and the remaining mandator time.
 * createContent loads each mandator's billed entries and passes them to TarmedZeitAnalysis. That
 * class keeps only Tarmed entries, groups them by consultation date and builds a RowInfo per date.
 * Depending on analysisTyp, the rows are emitted per day or summed into a single row. The code
 * sets used for matching are filled only by the setters, so the filters rely on those setters
 * having run before createContent.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;
import at.wellavo.medelexis.buchhaltung.widget.LongTextWidget;
import at.wellavo.medelexis.buchhaltung.widget.MandatorSelectionWidget;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.Mandant;
import ch.elexis.data.TarmedLeistung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractTimeSeries;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TarmedZeit extends AbstractTimeSeries {
	
	private static final String NAME = Messages.TarmedZeit_Name;
	
	/**
	 * Global configuration key holding the semicolon-separated code list for absent services; it
	 * is filled with the default list the first time it is found empty.
	 */
	private static final String CFG_BUCHHALTUNG_LEISTUNGEN_ABSENT =
		"medelexis.buchhaltung/leistungen/absent";
	
	private static final String CFG_BUCHHALTUNG_LEISTUNGEN_MPA =
		"medelexis.buchhaltung/leistungen/mpa";
	
	
	/**
	 * Combo values for the analysis type; getRows compares analysisTyp only against TYP_COMPLETE,
	 * so any other value produces one row per day.
	 */
	private static final String TYP_COMPLETE = "Gesamtzeitraum"; //$NON-NLS-1$
	
	private static final String TYP_DAY = "Tagesauswertung"; //$NON-NLS-1$
	
	private List<Mandant> selectedMandators = new ArrayList<Mandant>();
	
	private String leistungenAbsent;
	/**
	 * Built from leistungenAbsent only in setLeistungenAbsent and stays null until that setter is
	 * called.
	 */
	private Set<String> leistungenAbsentSet;
	
	private String leistungenMpa;
	private Set<String> leistungenMpaSet;
	
	private String analysisTyp;
	
	public TarmedZeit(){
		super(NAME);
		
		// An empty stored value is replaced by the default and written back, so later instances
		// read the stored list instead of regenerating it.
		leistungenAbsent = CoreHub.globalCfg.get(CFG_BUCHHALTUNG_LEISTUNGEN_ABSENT, ""); //$NON-NLS-1$
		if (leistungenAbsent.isEmpty()) {
			leistungenAbsent = getDefaultAbsent();
			CoreHub.globalCfg.set(CFG_BUCHHALTUNG_LEISTUNGEN_ABSENT, leistungenAbsent);
		}
		
		leistungenMpa = CoreHub.globalCfg.get(CFG_BUCHHALTUNG_LEISTUNGEN_MPA, ""); //$NON-NLS-1$
		if (leistungenMpa.isEmpty()) {
			leistungenMpa = getDefaultMpa();
			CoreHub.globalCfg.set(CFG_BUCHHALTUNG_LEISTUNGEN_MPA, leistungenMpa);
		}
		
		analysisTyp = TYP_COMPLETE;
	}
	
	private String getDefaultMpa(){
		// Entries are matched exactly against service codes in isVerrechenbarInSet; entries
		// starting with "LG-" are matched against Tarmed service groups instead.
		return "00.1370;01.0210;01.0260;17.0010;15.0130;39.0100;39.0105;39.0130;39.0135;39.0140;"
			+ "39.0145;39.0150;39.0155;39.0160;39.0165;39.0180;39.0185;39.0190;39.0195;39.0200;"
			+ "39.0205;39.0210;39.0215;39.0220;39.0225;39.0230;39.0235;39.0240;39.0245;39.0250;"
			+ "39.0255;39.0260;39.0265;39.0270;39.0275;39.0280;39.0285;39.0290;39.0295;39.0300;"
			+ "39.0306;39.0310;39.0315;39.0320;39.0325;39.0330;39.0335;39.0340;39.0345;39.0350;"
			+ "39.0355;39.0370;39.0375";
	}
	
	private String getDefaultAbsent(){
		// The "LG-" entries here match by service group, not by code.
		return "00.2206;00.2215;00.2255;00.2260;00.2265;00.2285;00.2295;LG-04;LG-05;LG-10;LG-11;LG-20"; //$NON-NLS-1$
	}
	
	@GetProperty(
			name = "Mandanten Auswahl", //$NON-NLS-1$
			index = 10, widgetType = WidgetTypes.VENDOR,
			description = "Mandanten Auswahl", //$NON-NLS-1$
			vendorClass = MandatorSelectionWidget.class)
	public List<Mandant> getMandantAuswahlValue(){
		return selectedMandators;
	}
	
	@SetProperty(name = "Mandanten Auswahl") //$NON-NLS-1$
	public void setMandantAuswahlValue(List<Mandant> value){
		selectedMandators = value;
	}
	
	@GetProperty(
			name = "Leistungen in Abwesenheit", //$NON-NLS-1$
			index = 11, widgetType = WidgetTypes.VENDOR,
			description = "Leistungen in Abwesenheit", //$NON-NLS-1$
			vendorClass = LongTextWidget.class)
	public String getLeistungenAbsent(){
		return leistungenAbsent;
	}
	
	@SetProperty(name = "Leistungen in Abwesenheit") //$NON-NLS-1$
	public void setLeistungenAbsent(String value){
		leistungenAbsent = value;
		
		leistungenAbsentSet = new HashSet<>();
		
		// Entries are not trimmed, so a space after a semicolon becomes part of the code and that
		// entry never matches; trailing empty parts are dropped by split.
		String[] parts = value.split(";"); //$NON-NLS-1$
		for (String string : parts) {
			leistungenAbsentSet.add(string);
		}
	}
	
	@GetProperty(
			name = "Leistungen MPA",
			index = 12, widgetType = WidgetTypes.VENDOR,
			description = "Leistungen MPA",
			vendorClass = LongTextWidget.class)
	public String getLeistungenMpa(){
		return leistungenMpa;
	}
	
	@SetProperty(name = "Leistungen MPA")
	public void setLeistungenMpa(String value){
		leistungenMpa = value;
		
		leistungenMpaSet = new HashSet<>();
		
		String[] parts = value.split(";"); //$NON-NLS-1$
		for (String string : parts) {
			leistungenMpaSet.add(string);
		}
	}
	
	@GetProperty(
			name = "Auswertungsart", //$NON-NLS-1$
			index = 13, widgetType = WidgetTypes.COMBO,
			description = "Auswertungsart", //$NON-NLS-1$
			items = {
					TYP_DAY,
					TYP_COMPLETE
			})
	public String getAnalysisTyp(){
		return analysisTyp;
	}
	
	@SetProperty(name = "Auswertungsart")
	public void setAnalysisTyp(String value){
		analysisTyp = value;
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		ret.add(Messages.HeaderMandator);
		ret.add(Messages.HeaderDate);
		ret.add(Messages.TarmedZeitTotal);
		ret.add(Messages.TarmedZeitAbsent);
		ret.add(Messages.TarmedZeitMpa);
		ret.add(Messages.TarmedZeitMandator);
		return ret;
	}
	
	@Override
	public String getDescription(){
		return "Auswertung der TarmedZeit der ausgewählten Mandanten"; //$NON-NLS-1$
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		// Converts the start and end calendars of the time series into TimeTool values, the type
		// VerrechnetUtil expects for the query range.
		TimeTool from = new TimeTool(getStartDate().getTimeInMillis());
		TimeTool to = new TimeTool(getEndDate().getTimeInMillis());
		
		ArrayList<Comparable<?>[]> result = new ArrayList<Comparable<?>[]>();
		
		// All entries are loaded before any row is built so that the total amount of work is known
		// when the progress task begins; a mandator listed twice is queried twice and its rows
		// appear twice.
		Map<Mandant, List<Verrechnet>> verrechnetMap = new HashMap<>();
		for (Mandant mandator : selectedMandators) {
			verrechnetMap.put(mandator, VerrechnetUtil.getVerrechnet(from, to, mandator));
		}
		
		// One work unit per billed entry, Tarmed or not; each analysis reports its whole input
		// size at once in getRows.
		monitor.beginTask(
			NAME,
			verrechnetMap.values().stream().mapToInt(List::size).sum());
		
		for (Mandant mandator : selectedMandators) {
			result.addAll(getMandatorRows(mandator, verrechnetMap.get(mandator), monitor));
		}
		
		// dataSet is inherited from the time-series base class and receives the rows in mandator
		// order.
		dataSet.setContent(result);
		monitor.done();
		
		return Status.OK_STATUS;
	}
	
	/**
	 * calculate all values for a {@link Mandant} and return a list with all rows for the time
	 * series
	 */
	private List<Comparable<?>[]> getMandatorRows(Mandant mandator, List<Verrechnet> verrechnet,
		IProgressMonitor monitor){
		List<Comparable<?>[]> ret = new ArrayList<>();
		
		TarmedZeitAnalysis analysis = new TarmedZeitAnalysis(mandator, verrechnet, monitor);
		ret.addAll(analysis.getRows());
		
		return ret;
	}
	
	/**
	 * Non-static inner class, so it reads analysisTyp and the code sets of the enclosing statistic
	 * at the time getRows runs.
	 */
	private class TarmedZeitAnalysis {
		
		private Mandant mandator;
		private int columns;
		private IProgressMonitor monitor;
		private int verrechnetSize;
		private Map<LocalDate, List<VerrechenbarInfo>> dateVerrechenbar;
		
		public TarmedZeitAnalysis(Mandant mandator, List<Verrechnet> verrechnet,
			IProgressMonitor monitor){
			this.mandator = mandator;
			// Taking the column count from the headings keeps every row array the same length as
			// the headings, which is six.
			columns = createHeadings().size();
			this.verrechnetSize = verrechnet.size();
			this.dateVerrechenbar = getDateVerrechenbar(verrechnet);
			this.monitor = monitor;
		}

		private Map<LocalDate, List<VerrechenbarInfo>> getDateVerrechenbar(
			List<Verrechnet> verrechnet){
			Map<LocalDate, List<VerrechenbarInfo>> ret = new HashMap<>();
			
			// Only Tarmed entries are kept; verrechnetSize was taken from the unfiltered list, so
			// the progress units still cover every entry.
			verrechnet =
					verrechnet.parallelStream().filter(v -> VerrechnetUtil.isTarmed(v)).collect(Collectors.toList());
			
			// A single TimeTool is reused to convert each consultation date, which works because
			// this loop runs sequentially.
			TimeTool konsDate = new TimeTool();
			for (Verrechnet verr : verrechnet) {
				konsDate.set(verr.getKons().getDatum());
				LocalDate date = konsDate.toLocalDate();
				
				List<VerrechenbarInfo> existingList = ret.get(date);
				if (existingList == null) {
					List<VerrechenbarInfo> list = new ArrayList<>();
					list.add(VerrechenbarInfo.of(verr));
					ret.put(date, list);
					continue;
				}
				
				existingList.add(VerrechenbarInfo.of(verr));
			}
			return ret;
		}
		
		/**
		 * @return rows for single {@link Verrechnet} which are of tarmed type. Rows are grouped by
		 *         date according to selected analysis type
		 */
		public List<Comparable<?>[]> getRows(){
			List<RowInfo> rowInfos = new ArrayList<>();
			
			// The map is unordered, so the dates are copied into a TreeSet to emit rows in
			// ascending date order.
			TreeSet<LocalDate> dates = new TreeSet<>(dateVerrechenbar.keySet());
			for (LocalDate localDate : dates) {
				rowInfos.add(getRowInfo(localDate, dateVerrechenbar.get(localDate)));
			}
			
			monitor.worked(verrechnetSize);
			
			if (TYP_COMPLETE.equals(analysisTyp)) {
				// Summing the daily rows yields exactly one row with a null date even when there
				// are no entries; that row then shows zero in every time column.
				return Collections.singletonList(RowInfo.sum(rowInfos, mandator, columns).getRow());
			} else {
				List<Comparable<?>[]> ret = new ArrayList<>();
				for (RowInfo rowInfo : rowInfos) {
					ret.add(rowInfo.getRow());
				}
				return ret;
				
			}
		}
		
		private RowInfo getRowInfo(LocalDate date, List<VerrechenbarInfo> verrechenbar){
			RowInfo ret = new RowInfo(date, mandator, columns);
			
			ret.setTotal(getZeitTotal(verrechenbar));
			ret.setAbsent(getZeitAbsent(verrechenbar, date));
			ret.setMpa(getZeitMpa(verrechenbar, date));
			
			return ret;
		}

		private int getZeitMpa(List<VerrechenbarInfo> verrechenbar, LocalDate date){
			// Sums the minutes of the entries whose code or service group appears in the MPA list
			// for that day.
			List<VerrechenbarInfo> mpaVerrechenbar =
					verrechenbar.parallelStream().filter(
						v -> isVerrechenbarInSet(v, date, leistungenMpaSet))
						.collect(Collectors.toList());
			
			return mpaVerrechenbar.parallelStream().mapToInt(VerrechenbarInfo::getMinutes)
				.sum();
		}
		
		/**
		 * An entry matches if its code is in the set, or if any of its service groups valid on
		 * that date, prefixed with "LG-", is in the set. The cast to TarmedLeistung relies on the
		 * earlier isTarmed filter.
		 */
		private boolean isVerrechenbarInSet(VerrechenbarInfo v, LocalDate date, Set<String> set){
			if (set.contains(v.getCode())) {
				return true;
			} else {
				// check service group
				List<String> groups =
						((TarmedLeistung) v.verrechenbar).getServiceGroups(new TimeTool(date));
				for (String string : groups) {
					if (set.contains("LG-" + string)) {
						return true;
					}
				}
			}
			return false;
		}

		private int getZeitAbsent(List<VerrechenbarInfo> verrechenbar, LocalDate date){
			List<VerrechenbarInfo> absentVerrechenbar =
					verrechenbar.parallelStream().filter(
						v -> isVerrechenbarInSet(v, date, leistungenAbsentSet))
						.collect(Collectors.toList());
			
			return absentVerrechenbar.parallelStream().mapToInt(VerrechenbarInfo::getMinutes)
				.sum();
		}
		
		/**
		 * Total minutes of every Tarmed entry on that day, regardless of the two code lists.
		 */
		private int getZeitTotal(List<VerrechenbarInfo> verrechenbar){
			return verrechenbar.parallelStream().mapToInt(VerrechenbarInfo::getMinutes)
				.sum();
		}
	}
	
	/**
	 * Holds the billed count and the billable item of one entry, which is all the minute
	 * calculations need.
	 */
	private static class VerrechenbarInfo {
		private int amount;
		private IVerrechenbar verrechenbar;
		
		public static VerrechenbarInfo of(Verrechnet verrechnet){
			VerrechenbarInfo ret = new VerrechenbarInfo();
			ret.setAmount(verrechnet.getZahl());
			ret.setVerrechenbar(verrechnet.getVerrechenbar());
			return ret;
		}
		
		public String getCode(){
			return verrechenbar.getCode();
		}
		
		private void setVerrechenbar(IVerrechenbar verrechenbar){
			this.verrechenbar = verrechenbar;
		}
		
		private void setAmount(int amount){
			this.amount = amount;
		}
		
		public int getMinutes(){
			// Minutes are the per-item minutes times the billed count; for example, 5 minutes
			// billed 3 times gives 15.
			return verrechenbar.getMinutes() * amount;
		}
	}
	
	private static class RowInfo {
		private Mandant mandator;
		private int columns;
		private LocalDate date;
		private int total;
		private int absent;
		private int mpa;
		
		public RowInfo(LocalDate date, Mandant mandator, int columns){
			this.mandator = mandator;
			this.columns = columns;
			
			this.date = date;
			this.total = 0;
			this.absent = 0;
			this.mpa = 0;
		}
		
		/**
		 * The summed row gets a null date, which getRow renders as an empty date cell.
		 */
		public static RowInfo sum(List<RowInfo> rowInfos, Mandant mandator, int columns){
			RowInfo ret = new RowInfo(null, mandator, columns);
			for (RowInfo rowInfo : rowInfos) {
				ret.add(rowInfo);
			}
			return ret;
		}
		
		private void add(RowInfo rowInfo){
			this.total += rowInfo.total;
			this.absent += rowInfo.absent;
			this.mpa += rowInfo.mpa;
		}
		
		public Comparable<?>[] getRow(){
			// A raw array is used because Java does not allow creating an array of the generic
			// type Comparable<?>.
			Comparable[] row = new Comparable[columns];
			row[0] = mandator.getLabel(false);
			// Daily rows show the date as day.month.year followed by the short weekday name in
			// parentheses, using the default locale.
			row[1] = (date != null) ? date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy (eee)"))
					: ""; //$NON-NLS-1$
			row[2] = toHoursAndMinutes(total);
			row[3] = toHoursAndMinutes(absent);
			row[4] = toHoursAndMinutes(mpa);
			// Mandator time is total minus absent minus MPA; for example, 120, 30 and 45 minutes
			// give 45, shown as "0h 45min". An entry matching both lists is subtracted twice.
			row[5] = toHoursAndMinutes((total - absent) - mpa);
			return row;
		}
		
		private String toHoursAndMinutes(int totalMin){
			// Integer division and remainder split the minutes, so 135 becomes "2h 15min"; a
			// negative value such as -75 gives -1 and -15.
			int hours = totalMin / 60;
			int minutes = totalMin % 60;
			
			return String.format("%dh %02dmin", hours, minutes); //$NON-NLS-1$
		}

		public void setMpa(int zeitMpa){
			this.mpa = zeitMpa;
		}

		public void setAbsent(int zeitAbsent){
			this.absent = zeitAbsent;
		}

		public void setTotal(int zeitTotal){
			this.total = zeitTotal;
		}
	}
}
