/*
 * Chooses one insurant when a patient matches several; MatchingUtil calls it only then.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.model.McInsurant;

import ch.elexis.data.Patient;

import java.util.List;

public interface IMultiMatchResolver {
	
	public McInsurant resolve(Patient patient, List<McInsurant> insurants);
	
}
