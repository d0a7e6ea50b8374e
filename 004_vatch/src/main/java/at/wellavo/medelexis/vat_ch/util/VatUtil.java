/*
 * Configuration lookup shared by the VAT code; it reads the USERCONFIG table with the
 * consultation's mandant id as UserID.
 */
package at.wellavo.medelexis.vat_ch.util;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Konsultation;
import ch.elexis.data.PersistentObject;
import ch.rgw.io.SqlSettings;

public class VatUtil {
	
	/**
	 * The value of the key in the configuration of the consultation's mandant, else in the global
	 * configuration; an empty string when neither has it.
	 */
	public static String getValueFromConfig(String key, Konsultation kons){
		// kons and its mandant must not be null, because both are dereferenced to build the UserID
		// condition.
		SqlSettings userCfg =
			new SqlSettings(PersistentObject.getConnection(), "USERCONFIG", "Param", "Value",
				"UserID=" + kons.getMandant().getWrappedId());
		String value = userCfg.get(key, "");
		// An empty string stored for the mandant counts as unset, so the global value is used
		// instead.
		if (value.isEmpty()) {
			value = CoreHub.globalCfg.get(key, "");
		}
		return value;
	}
}
