// Stand-in for the host's tariff settings helper ch.elexis.tarmedprefs.TarmedRequirements: the
// KSK (ZSR) number of a contact is its identifier in the domain www.xid.ch/id/ksk.
package ch.elexis.tarmedprefs;

import ch.elexis.data.Kontakt;

public class TarmedRequirements {
	public static final String DOMAIN_KSK = "www.xid.ch/id/ksk";

	public static boolean setKSK(Kontakt kontakt, String ksk){
		kontakt.setXid(DOMAIN_KSK, ksk);
		return true;
	}
}
