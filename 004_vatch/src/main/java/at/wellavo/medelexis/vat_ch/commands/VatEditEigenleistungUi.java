/*
 * Resolves the command parameter to an IVerrechenbar with the parameter type's value converter and
 * opens the Eigenleistung edit dialog on it. Failures anywhere along the way are wrapped in a
 * RuntimeException carrying the command id.
 */
package at.wellavo.medelexis.vat_ch.commands;

import at.wellavo.medelexis.vat_ch.ui.VatEditEigenleistungDialog;

import ch.elexis.core.data.interfaces.IVerrechenbar;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class VatEditEigenleistungUi extends AbstractHandler {
	
	public static final String COMMANDID = "ch.elexis.eigenleistung.edit";
	public static final String PARAMETERID = "ch.elexis.eigenleistung.edit.selected";
	
	public Object execute(ExecutionEvent event)
		throws ExecutionException{
		
		try {
			String param = event.getParameter(PARAMETERID);
			IVerrechenbar verrechenbar =
				(IVerrechenbar) event.getCommand()
					.getParameterType(PARAMETERID).getValueConverter()
					.convertToObject(param);
			
			Shell parent =
				HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			VatEditEigenleistungDialog ed =
				new VatEditEigenleistungDialog(parent, verrechenbar);
			// The return code is not checked, so this handler itself makes no change after the
			// dialog closes.
			ed.open();
			return null;
		} catch (Exception ex) {
			throw new RuntimeException(COMMANDID, ex);
		}
	}
}
