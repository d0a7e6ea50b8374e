/*
 * Adds a context-menu entry for changing the VAT rate of the billed item currently selected in
 * Elexis, and shows that item's current rate in the label. Choosing the entry runs the
 * EditVatVerrechnetUi command through the workbench handler service, then broadcasts an update for
 * the item.
 */
package at.wellavo.medelexis.vat_ch.ui;

import at.wellavo.medelexis.vat_ch.commands.EditVatVerrechnetUi;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Verrechnet;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class ActualVatMenuItem extends ContributionItem {
	public ActualVatMenuItem(){
		super();
	}
	
	public ActualVatMenuItem(String id){
		super(id);
	}
	
	@Override
	public void fill(final Menu menu, int index) {
		// The selection is read each time the menu is filled and captured for the listener, so the
		// later update targets the item selected at that moment.
		final Verrechnet verrechnet = (Verrechnet)ElexisEventDispatcher.getSelected(Verrechnet.class);
		if (verrechnet != null) {
			MenuItem menuItem = new MenuItem(menu, SWT.CHECK, index);
			String vatScale = verrechnet.getDetail("vat_scale");
			// A missing or empty vat_scale detail is shown as 0, giving the label "MWST ändern
			// (0%)".
			if ((vatScale == null) || (vatScale.length() == 0))
				vatScale = "0";
			menuItem.setText("MWST ändern (" + vatScale + "%)");
			
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					IHandlerService handlerService = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
					try {
						handlerService.executeCommand(EditVatVerrechnetUi.ID, null);
					} catch (Exception ex) {
						throw new RuntimeException(EditVatVerrechnetUi.ID, ex);
					}
					// Fired after the command returns, so listeners see the changed rate.
					ElexisEventDispatcher.update(verrechnet);
				}
			});
			
			// Only enable the item if the consultation is editable
			menuItem.setEnabled(verrechnet.getKons().isEditable(false));
		} else {
			// Without a selection, a disabled placeholder keeps the entry visible.
			MenuItem menuItem = new MenuItem(menu, SWT.CHECK, index);
			menuItem.setText("MWST ändern (...)");
			menuItem.setEnabled(false);
		}
	}
}
