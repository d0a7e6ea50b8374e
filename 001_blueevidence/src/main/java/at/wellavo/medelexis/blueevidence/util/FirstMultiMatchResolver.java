/*
 * Picks from several candidate insurants by taking the first in list order; an empty list throws.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.model.McInsurant;

import ch.elexis.data.Patient;

import java.util.List;

public class FirstMultiMatchResolver implements IMultiMatchResolver {

	@Override
	public McInsurant resolve(Patient patient, List<McInsurant> insurants) {
		return insurants.get(0);
	}

}
