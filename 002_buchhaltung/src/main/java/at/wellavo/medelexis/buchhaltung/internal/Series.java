/*
 * Describes a monthly recurrence, either the first Sunday of the month or a fixed day of the
 * month, and tests whether a given date falls on it. It is stored as a semicolon-joined line of
 * type, sub-type and day, which createFromString parses back. Equality and hash code use only type
 * and sub-type, so dayAfterStart does not tell two series apart.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Optional;

public class Series {

	public enum Type {
		MONTHLY
	}

	public enum SubType {
		FIRST_SUNDAY, DAY_AFTER_START
	}

	public static final String HEADER = "[SERIES]";

	private static final String SEPARATOR = ";";

	private Type type;
	private SubType subType;
	private int dayAfterStart;

	public static Optional<Series> createFromString(String string) {
		String[] parts = string.split(SEPARATOR);
		// Exactly three fields are required, and the literal "null" is not accepted. An unknown
		// enum name throws IllegalArgumentException, and a non-numeric day throws
		// NumberFormatException.
		if (parts != null && parts.length == 3) {
			Type type = Type.valueOf(parts[0]);
			SubType subType = SubType.valueOf(parts[1]);
			int dayAfterStart = Integer.valueOf(parts[2]);
			return Optional.of(new Series(type, subType, dayAfterStart));
		}
		return Optional.empty();
	}

	public static String storeToString(Series series) {
		StringBuilder ret = new StringBuilder();
		ret.append(series.type).append(SEPARATOR).append(series.subType).append(SEPARATOR).append(series.dayAfterStart);

		return ret.toString();
	}

	public Series(Type type, SubType subType, int dayAfterStart) {
		this.type = type;
		this.subType = subType;
		this.dayAfterStart = dayAfterStart;
	}

	public boolean isOnDay(LocalDate day) {
		if (type == Type.MONTHLY) {
			switch (subType) {
			case FIRST_SUNDAY:
				// Days 1 to 7 contain each weekday exactly once, so a Sunday in that range is the
				// month's first Sunday. For example, Sunday the 6th matches and Sunday the 13th
				// does not.
				if (day.getDayOfWeek() == DayOfWeek.SUNDAY && day.getDayOfMonth() < 8) {
					return true;
				}
				break;
			case DAY_AFTER_START:
				// A dayAfterStart beyond the month's length never matches in that month, for
				// example 31 in April.
				if (day.getDayOfMonth() == dayAfterStart) {
					return true;
				}
				break;
			default:
				break;
			}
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

	/**
	 * dayAfterStart is left out, consistent with equals, so two DAY_AFTER_START series with
	 * different days are equal and hash alike, and a hash set keeps only one of them.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((subType == null) ? 0 : subType.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Series other = (Series) obj;
		if (subType != other.subType)
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
