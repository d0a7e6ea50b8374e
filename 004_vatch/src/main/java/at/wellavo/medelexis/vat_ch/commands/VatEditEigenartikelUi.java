/*
 * Turns the command's string parameter into a PersistentObject through the parameter type's value
 * converter, then opens the Eigenartikel edit dialog for it. The dialog's return code is ignored,
 * and any failure is rethrown unchecked under the command id.
 */
package at.wellavo.medelexis.vat_ch.commands;

import at.wellavo.medelexis.vat_ch.ui.VatEditEigenartikelDialog;

import ch.elexis.data.PersistentObject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class VatEditEigenartikelUi extends AbstractHandler {
	
	public static final String COMMANDID = "ch.elexis.eigenartikel.edit";
	public static final String PARAMETERID = "ch.elexis.eigenartikel.edit.selected";
	
	public Object execute(ExecutionEvent event)
		throws ExecutionException{
		
		try {
			String param = event.getParameter(PARAMETERID);
			// A missing parameter type, a failed conversion or a failed cast all surface as
			// exceptions and reach the catch below.
			PersistentObject artikel =
				(PersistentObject) event.getCommand()
					.getParameterType(PARAMETERID).getValueConverter()
					.convertToObject(param);
			
			Shell parent =
				HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			VatEditEigenartikelDialog ed =
				new VatEditEigenartikelDialog(parent,
					artikel);
			
			ed.open();
			return null;
		} catch (Exception ex) {
			throw new RuntimeException(COMMANDID, ex);
		}
	}
	
}
