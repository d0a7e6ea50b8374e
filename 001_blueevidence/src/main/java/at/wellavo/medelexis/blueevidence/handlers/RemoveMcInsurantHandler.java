/*
 * Deletes the local Mc insurant record linked to the selected patient, if there is one. A missing
 * patient or a missing record makes the command a no-op.
 */
package at.wellavo.medelexis.blueevidence.handlers;

import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Patient;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class RemoveMcInsurantHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Patient patient = (Patient) ElexisEventDispatcher.getSelected(Patient.class);
		if(patient != null){
			LocalMcInsurant mcinsurant = LocalMcInsurant.getLocalMcInsurant(patient);
			if(mcinsurant != null)
				mcinsurant.delete();
		}
		return null;
	}

}
