// Stand-in for the host's billable-item interface ch.elexis.core.data.interfaces.IVerrechenbar.
package ch.elexis.core.data.interfaces;

import java.util.EnumSet;

import ch.elexis.data.Fall;
import ch.rgw.tools.TimeTool;

public interface IVerrechenbar {
	String getCode();

	/** The value of one unit of the item on that day in that case. */
	double getFactor(TimeTool date, Fall fall);

	int getMinutes();

	/** Swiss VAT flags of an item. */
	enum VatInfo {
		VAT_CH_ISMEDICAMENT, VAT_CH_NOTMEDICAMENT, VAT_CH_ISTREATMENT, VAT_CH_NOTTREATMENT;

		/** The names of the flags, comma-separated. */
		public static String encodeAsString(EnumSet<VatInfo> set){
			StringBuilder text = new StringBuilder();
			for (VatInfo info : set) {
				text.append(text.length() == 0 ? "" : ",").append(info.name());
			}
			return text.toString();
		}

		public static EnumSet<VatInfo> decodeFromString(String text){
			EnumSet<VatInfo> set = EnumSet.noneOf(VatInfo.class);
			if (text != null) {
				for (String name : text.split(",")) {
					if (!name.trim().isEmpty()) {
						set.add(valueOf(name.trim()));
					}
				}
			}
			return set;
		}
	}
}
