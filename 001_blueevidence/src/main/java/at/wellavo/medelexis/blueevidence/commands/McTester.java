/*
 * Backs the "IsMc" expression property. It is true only when the selected patient has a local Mc
 * insurant record whose ZSR matches the active Mandant's or, failing that, the ZSR of that
 * Mandant's Rechnungssteller.
 */
package at.wellavo.medelexis.blueevidence.commands;

import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnungssteller;

import org.eclipse.core.expressions.PropertyTester;

public class McTester extends PropertyTester {
	
	public static final String DOMAIN_KSK = "www.xid.ch/id/ksk";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue){
		// Any other property, no selected patient, no local record or no active Mandant yields
		// false.
		if("IsMc".equals(property)){
			Patient patient = ElexisEventDispatcher.getSelectedPatient();
			if(patient != null){
				LocalMcInsurant mcinsurant = LocalMcInsurant.getLocalMcInsurant(patient);
				if(mcinsurant != null){
					if(CoreHub.actMandant != null){
						// check for same ZSR
						if(testIsMcForMandant(mcinsurant, CoreHub.actMandant)){
							return true;
						}
						Rechnungssteller rs = CoreHub.actMandant.getRechnungssteller();
						if(rs != null){
							if(testIsMcForMandant(mcinsurant, rs)){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the contact's side is normalised: whitespace, dots and hyphens are removed, so
	 * "12.345-67" becomes "1234567". The insurant's ZSR is only trimmed, and case is ignored. A
	 * contact without an XID in DOMAIN_KSK never matches.
	 */
	public static boolean testIsMcForMandant(LocalMcInsurant mcinsurant, Kontakt kontakt){
		// check for same ZSR
		String zsr = kontakt.getXid(DOMAIN_KSK);
		if (zsr != null) {
			zsr = zsr.replaceAll("[\\s\\.\\-]", "").trim();
			if (mcinsurant.getZsr().trim().equalsIgnoreCase(zsr)) {
				return true;
			}
		}
		return false;
	}

}
