/*
 * Formats a contact's display name, and its postal code plus place, as single strings. A contact
 * that does not exist gives an empty string.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.data.Anschrift;
import ch.elexis.data.Kontakt;

public class KontaktUtil {

	
	public static String getName(Kontakt kontakt){
		if (kontakt.exists()) {
			return kontakt.get("Bezeichnung1") + " " + kontakt.get("Bezeichnung2"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public static String getOrt(Kontakt kontakt){
		if (kontakt.exists()) {
			Anschrift anschrift = kontakt.getAnschrift();
			return anschrift.getPlz() + " " + anschrift.getOrt(); //$NON-NLS-1$
		} else {
			return ""; //$NON-NLS-1$
		}
	}
}
