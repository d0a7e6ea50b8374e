/*
 * Opens the tasks resource, which is the configured server address plus "tasks", in the default
 * browser. It needs no selection and ignores the event.
 */
package at.wellavo.medelexis.blueevidence.handlers;

import at.wellavo.medelexis.blueevidence.BlueEvidenceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;

public class OpenTaskCostControlHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Program.launch(BlueEvidenceService.getTasksBaseURI().toString());		
		return null;
	}

}
