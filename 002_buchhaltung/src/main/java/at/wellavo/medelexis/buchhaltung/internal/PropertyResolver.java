/*
 * Describes a named property as a type, a sub-type and a day number, turns it into a value on
 * demand, and converts it to and from a semicolon-joined line. The value is either a date-time in
 * the current or previous month, or a boolean. createFromString reads fields in the order
 * storeToString writes them (name, type, subType, dayAfterStart), so a line written by
 * storeToString can be parsed back.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import java.time.LocalDateTime;
import java.util.Optional;

public class PropertyResolver {

	public enum Type {
		BOOLEAN, LAST_MONTH, MONTH
	}

	public enum SubType {
		FIRST_DAY, LAST_DAY, DAY_AFTER_START, TRUE, FALSE
	}

	public static final String HEADER = "[PROPERTY]";

	private static final String SEPARATOR = ";";

	private String propertyName;
	private Type type;
	private SubType subType;
	private int dayAfterStart;

	public static Optional<PropertyResolver> createFromString(String string) {
		String[] parts = string.split(SEPARATOR);
		// Exactly four fields are required. Any other count, such as a name that contains the
		// separator, yields an empty Optional instead of an exception.
		if (parts != null && parts.length == 4) {
			String propertyName = parts[0];
			Type type = null;
			// storeToString writes a null enum as the text "null", so that text is read back as
			// null. An unknown enum name makes valueOf throw IllegalArgumentException.
			if (parts[1] != null && !"null".equals(parts[1])) {
				type = Type.valueOf(parts[1]);
			}
			SubType subType = null;
			if (parts[2] != null && !"null".equals(parts[2])) {
				subType = SubType.valueOf(parts[2]);
			}
			// A non-numeric fourth field makes Integer.valueOf throw NumberFormatException.
			int dayAfterStart = Integer.valueOf(parts[3]);
			return Optional.of(new PropertyResolver(propertyName, type, subType, dayAfterStart));
		}
		return Optional.empty();
	}

	public static String storeToString(PropertyResolver propertyResolver) {
		StringBuilder ret = new StringBuilder();
		ret.append(propertyResolver.propertyName).append(SEPARATOR).append(propertyResolver.type).append(SEPARATOR)
				.append(propertyResolver.subType).append(SEPARATOR).append(propertyResolver.dayAfterStart);

		return ret.toString();
	}

	public PropertyResolver(String propertyName, Type type, SubType subType, int dayAfterStart) {
		this.propertyName = propertyName;
		this.type = type;
		this.subType = subType;
		this.dayAfterStart = dayAfterStart;
	}

	/**
	 * Starts from the current date and time, so the time of day is kept. A BOOLEAN type returns
	 * the current moment unchanged.
	 */
	public LocalDateTime resolveDateTime() {
		LocalDateTime ret = LocalDateTime.now();
		if (type == Type.LAST_MONTH) {
			// minusMonths clamps to the last valid day, so 31 March becomes 28 or 29 February
			// before the sub-type picks the day.
			ret = ret.minusMonths(1);
		}
		if (type == Type.LAST_MONTH || type == Type.MONTH) {
			switch (subType) {
			case FIRST_DAY:
				ret = ret.withDayOfMonth(1);
				break;
			case LAST_DAY:
				// The month length depends on the leap year: February 2024 gives 29 and February
				// 2023 gives 28.
				ret = ret.withDayOfMonth(ret.getMonth().length(ret.toLocalDate().isLeapYear()));
				break;
			case DAY_AFTER_START:
				// dayAfterStart must exist in the target month. For example, 31 in a 30-day month
				// makes withDayOfMonth throw DateTimeException.
				ret = ret.withDayOfMonth(dayAfterStart);
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Only the TRUE sub-type yields true. FALSE, null and the date sub-types all yield false.
	 */
	public Boolean resolveBoolean() {
		if (subType == SubType.TRUE) {
			return true;
		}
		return false;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public SubType getSubType() {
		return subType;
	}

	public void setSubType(SubType subType) {
		this.subType = subType;
	}

	public int getDayAfterStart() {
		return dayAfterStart;
	}

	public void setDayAfterStart(int dayAfterStart) {
		this.dayAfterStart = dayAfterStart;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
