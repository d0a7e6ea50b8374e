/*
 * Opens the Eigenleistung dialog without an existing object and, on OK, appends the dialog's
 * result to the currently selected Leistungsblock. Every exception, including one from the dialog,
 * is rethrown unchecked with the command id as message.
 */
package at.wellavo.medelexis.vat_ch.commands;

import at.wellavo.medelexis.vat_ch.ui.VatEditEigenleistungDialog;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Leistungsblock;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * create a new eigenleistung
 * 
 */
public class VatCreateEigenleistungUi extends AbstractHandler {
	
	public static final String COMMANDID = "ch.elexis.eigenleistung.create";
	
	public Object execute(ExecutionEvent event)
		throws ExecutionException{
		
		try {
			Shell parent =
				HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			
			VatEditEigenleistungDialog ed =
				new VatEditEigenleistungDialog(parent, null);
			int result = ed.open();
			if (result == Window.OK) {
				// The block selection is read only after the dialog closes, so whichever block is
				// selected at that moment receives the element; with none selected the result is
				// not added to any block.
				Leistungsblock lb =
					(Leistungsblock) ElexisEventDispatcher
						.getSelected(Leistungsblock.class);
				if (lb != null) {
					lb.addElement(ed.getResult());
				}
			}
			return null;
		} catch (Exception ex) {
			throw new RuntimeException(COMMANDID, ex);
		}
	}
	
}
