/*
 * Runs MatchingUtil.matchPatient for the selected patient with a UserMultiMatchResolver as the
 * resolver for multiple matches. Nothing happens without a selected patient.
 */
package at.wellavo.medelexis.blueevidence.handlers;

import at.wellavo.medelexis.blueevidence.util.MatchingUtil;
import at.wellavo.medelexis.blueevidence.util.UserMultiMatchResolver;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Patient;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class RefreshMcInsurantHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Patient patient = (Patient) ElexisEventDispatcher.getSelected(Patient.class);
		if(patient != null){
			// A fresh resolver is created on each call, so no resolver state carries over between
			// invocations.
			MatchingUtil.matchPatient(patient, new UserMultiMatchResolver());			
		}
		return null;
	}

}
