// Stand-in for the host's date/time helper ch.rgw.tools.TimeTool (a GregorianCalendar that reads
// and writes the date formats the plug-ins use).
package ch.rgw.tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeTool extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	/** Format numbers of toString(int): 0 date and time, 4 ISO date, 9 as stored, 11 as shown. */
	private static final String[] FORMATS = new String[12];
	static {
		FORMATS[0] = "dd.MM.yyyy, HH:mm:ss";
		FORMATS[4] = "yyyy-MM-dd";
		FORMATS[9] = "yyyyMMdd";
		FORMATS[11] = "dd.MM.yyyy";
	}
	/** Read by set(String), the longest first so a date with a time keeps its time. */
	private static final String[] PARSE = {
		"dd.MM.yyyy, HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy, HH:mm", "dd.MM.yyyy HH:mm",
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss", "yyyyMMdd", "dd.MM.yyyy",
		"yyyy-MM-dd"
	};

	public TimeTool(){
		super();
	}

	public TimeTool(long millis){
		setTimeInMillis(millis);
	}

	public TimeTool(TimeTool other){
		setTimeInMillis(other.getTimeInMillis());
	}

	public TimeTool(String text){
		if (!set(text)) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
	}

	public TimeTool(LocalDate date){
		this(date.atStartOfDay());
	}

	public TimeTool(LocalDateTime dateTime){
		setTimeInMillis(dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	/** Reads the text in one of the known formats; false and unchanged when it can't be read. */
	public boolean set(String text){
		if (text == null) {
			return false;
		}
		String trimmed = text.trim();
		for (String pattern : PARSE) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(trimmed, position);
			if (date != null && position.getIndex() == trimmed.length()
				&& pattern.replace("'", "").length() == trimmed.length()) {
				setTime(date);
				return true;
			}
		}
		return false;
	}

	public void set(TimeTool other){
		setTimeInMillis(other.getTimeInMillis());
	}

	/**
	 * Only format numbers 0, 4, 9 and 11 have a pattern here. Any other number up to 11 gives a
	 * null pattern, and SimpleDateFormat throws NullPointerException for it. A number above 11
	 * fails on the array index. The host's TimeTool has more formats, such as a time of day alone.
	 */
	public String toString(int format){
		return new SimpleDateFormat(FORMATS[format]).format(getTime());
	}

	public LocalDate toLocalDate(){
		return getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public boolean isBeforeOrEqual(TimeTool other){
		return getTimeInMillis() <= other.getTimeInMillis();
	}

	public boolean isAfter(TimeTool other){
		return getTimeInMillis() > other.getTimeInMillis();
	}

	public boolean isEqual(TimeTool other){
		return getTimeInMillis() == other.getTimeInMillis();
	}
}
