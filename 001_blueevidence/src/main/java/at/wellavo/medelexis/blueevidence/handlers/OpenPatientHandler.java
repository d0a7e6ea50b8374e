/*
 * Opens the href stored on the selected patient's local Mc insurant record in the system browser
 * through SWT Program.launch. With no patient selected, it does nothing.
 */
package at.wellavo.medelexis.blueevidence.handlers;

import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Patient;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;

public class OpenPatientHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Patient patient = (Patient) ElexisEventDispatcher.getSelected(Patient.class);
		if(patient != null){
			LocalMcInsurant mcinsurant = LocalMcInsurant.getLocalMcInsurant(patient);
			Program.launch(mcinsurant.getHref());
		}
				
		return null;
	}

}
