/*
 * Asks the user, through a selection dialog, which of several matching insurants belongs to a
 * patient; a cancelled dialog yields null.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.model.McInsurant;
import at.wellavo.medelexis.blueevidence.ui.MatchingMcInsurantSelectionDialog;

import ch.elexis.data.Patient;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UserMultiMatchResolver implements IMultiMatchResolver {
	
	/**
	 * Kept in a field because the anonymous Runnable cannot assign a local variable of resolve.
	 */
	private McInsurant result;
	
	@Override
	public McInsurant resolve(final Patient patient,
		final List<McInsurant> insurants){
			// A cancelled dialog must not return the choice made for an earlier patient.
			result = null;
			// syncExec runs the dialog on the UI thread and blocks until run finishes, so result
			// is set before it is returned.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					MatchingMcInsurantSelectionDialog dialog =
						new MatchingMcInsurantSelectionDialog(
							patient,
							insurants,
							PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell());
					if (dialog.open() == Window.OK) {
						setResult(dialog.getSelected());
					}
				}
			});
		return result;
	}
	
	private void setResult(McInsurant mcInsurant){
		result = mcInsurant;
	}
	
}
