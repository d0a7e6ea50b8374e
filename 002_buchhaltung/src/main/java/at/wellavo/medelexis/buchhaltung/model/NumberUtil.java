/*
 * Rounds doubles by formatting them with shared DecimalFormat patterns and parsing the text back,
 * and formats amounts as text with exactly two decimals.
 */
package at.wellavo.medelexis.buchhaltung.model;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberUtil {
	
	/**
	 * Shared by round2Digits and valueAsString; after valueAsString has run it keeps two fixed
	 * fraction digits, so 3.1 is then formatted as "3.10" before being parsed back to 3.1.
	 */
	private static final DecimalFormat twoDForm = new DecimalFormat("#.##");

	private static final DecimalFormat noDForm = new DecimalFormat("#");
	
	public static Double round2Digits(Double value){
		try {
			return twoDForm.parse(twoDForm.format(value)).doubleValue();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static Double round0Digits(Double value){
		try {
			return noDForm.parse(noDForm.format(value)).doubleValue();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static String valueAsString(Double value){
		twoDForm.setMinimumFractionDigits(2);
		twoDForm.setMaximumFractionDigits(2);
		return twoDForm.format(value);
	}
	
}
