/*
 * Opens a VAT edit dialog for the Verrechnet entry currently selected in Elexis and, when the user
 * confirms, saves the chosen value as that entry's "vat_scale" detail. If nothing is selected, no
 * dialog opens and nothing changes.
 */
package at.wellavo.medelexis.vat_ch.commands;

import at.wellavo.medelexis.vat_ch.ui.EditVatVerrechnetDialog;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Verrechnet;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class EditVatVerrechnetUi extends AbstractHandler {
	
	public static final String ID = "at.wellavo.medelexis.vat_ch.EditVatVerrechnetUi";
	
	public Object execute(ExecutionEvent event)
		throws ExecutionException{
		
		Verrechnet v =
			(Verrechnet) ElexisEventDispatcher.getSelected(Verrechnet.class);
		if (v != null) {
			Shell parent =
				HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			
			EditVatVerrechnetDialog ed =
				new EditVatVerrechnetDialog(parent, v);
			ed.create();
			int result = ed.open();
			if (result == Window.OK) {
				// The value is stored as text via Double.toString, so 2.5 is saved as "2.5"; a
				// cancelled dialog leaves the detail as it was.
				v.setDetail("vat_scale",
					Double.toString(ed.getSelectedVatValue()));
			}
		}
		return null;
	}
	
}
