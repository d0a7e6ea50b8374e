/*
 * Parses a text rule into three code sets and tests services and consultations against them. Plain
 * lines fill codeSet, which isVerrechenbarIncluded uses. Lines prefixed "includekons:" or
 * "excludekons:" fill the sets used by isIncludeKons and isExcludeKons, and a consultation matches
 * when any service billed in it matches. A service matches a set by its own code, by "LG-" plus
 * one of its TARMED service groups on the date, or by "K" plus the code of any of its TARMED
 * ancestors.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.Konsultation;
import ch.elexis.data.TarmedLeistung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of include and/ or exclude lines (with verrechenbars and/ or consultations included or
 * excluded)
 */
public class VerrechnetSet {

	private static String EXCLUDECONS = "excludekons:";
	private static String INCLUDECONS = "includekons:";

	/**
	 * Holds entries as written in the rule text after spaces are removed; for example
	 * "A;B\nincludekons:K1" gives codeSet {A, B} and includeConsSet {K1}.
	 */
	private Set<String> codeSet;
	private Set<String> includeConsSet;
	private Set<String> excludeConsSet;

	/**
	 * isIncludeKons and isExcludeKons both reuse this field to convert dates, so calls on the same
	 * instance overwrite its value.
	 */
	private TimeTool consDate;

	public static VerrechnetSet of(String setString) {
		VerrechnetSet ret = new VerrechnetSet();
		ret.codeSet = new HashSet<String>();
		ret.includeConsSet = new HashSet<String>();
		ret.excludeConsSet = new HashSet<String>();
		ret.consDate = new TimeTool();
		// remove spaces
		setString = setString.replaceAll(" ", "");
		String[] setLines = setString.split("\n");
		for (String line : setLines) {
			if (isExcludeCons(line)) {
				// The prefix is matched case-sensitively and cut off; the rest of the line is
				// split on ";" like a plain line.
				line = line.substring(EXCLUDECONS.length());
				String[] parts = line.split(";");
				for (String code : parts) {
					ret.excludeConsSet.add(code);
				}
			} else if (isIncludeCons(line)) {
				line = line.substring(INCLUDECONS.length());
				String[] parts = line.split(";");
				for (String code : parts) {
					ret.includeConsSet.add(code);
				}
			} else {
				String[] parts = line.split(";");
				for (String code : parts) {
					ret.codeSet.add(code);
				}
			}
		}
		return ret;
	}

	private static boolean isExcludeCons(String line) {
		return line.startsWith(EXCLUDECONS);
	}

	private static boolean isIncludeCons(String line) {
		return line.startsWith(INCLUDECONS);
	}

	/**
	 * The direct code match is tried first; the group and chapter lookups run only for
	 * TarmedLeistung services, and a null service never matches.
	 */
	private boolean isServiceInSet(IVerrechenbar service, LocalDate date, Set<String> lookupSet) {
		if (service != null) {
			if (lookupSet.contains(service.getCode())) {
				return true;
			}
			if (service instanceof TarmedLeistung) {
				// test for K## and LG-## code
				TarmedLeistung tarmed = (TarmedLeistung) service;
				List<String> groups = tarmed.getServiceGroups(new TimeTool(date));
				for (String group : groups) {
					if (lookupSet.contains("LG-" + group)) {
						return true;
					}
				}
				List<String> chapters = getChapters(tarmed);
				for (String chapter : chapters) {
					if (lookupSet.contains("K" + chapter)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Walks the parent links until a parent is null or "NIL", collecting each ancestor's code with
	 * the nearest first; the service's own code is not included.
	 */
	private List<String> getChapters(TarmedLeistung tarmed) {
		List<String> ret = new ArrayList<String>();
		String parentId = tarmed.getParent();
		while (parentId != null && !parentId.equals("NIL")) {
			tarmed = TarmedLeistung.load(parentId);
			ret.add(tarmed.getCode());
			parentId = tarmed.getParent();
		}
		return ret;
	}

	public boolean isVerrechenbarIncluded(IVerrechenbar verrechenbar, LocalDate date) {
		return isServiceInSet(verrechenbar, date, codeSet);
	}

	/**
	 * When the include set is empty, no consultation is included.
	 */
	public boolean isIncludeKons(Konsultation konsultation) {
		consDate.set(konsultation.getDatum());
		LocalDate localDate = consDate.toLocalDate();
		if (includeConsSet != null && !includeConsSet.isEmpty()) {
			List<Verrechnet> billed = konsultation.getLeistungen();
			for (Verrechnet verrechnet : billed) {
				IVerrechenbar service = verrechnet.getVerrechenbar();
				if (isServiceInSet(service, localDate, includeConsSet)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When the exclude set is empty, no consultation is excluded.
	 */
	public boolean isExcludeKons(Konsultation konsultation) {
		consDate.set(konsultation.getDatum());
		LocalDate localDate = consDate.toLocalDate();
		if (excludeConsSet != null && !excludeConsSet.isEmpty()) {
			List<Verrechnet> services = konsultation.getLeistungen();
			for (Verrechnet verrechnet : services) {
				IVerrechenbar service = verrechnet.getVerrechenbar();
				if (isServiceInSet(service, localDate, excludeConsSet)) {
					return true;
				}
			}
		}
		return false;
	}
}
