/*
 * Shows the selected patient's local Mc insurant record in a small, closable tool window placed at
 * the mouse pointer, like a tooltip. The window is a child of the active shell and is filled by a
 * LocalMcInsurantComposite. It takes its preferred size and is shifted left if it would run past
 * the right edge of the display.
 */
package at.wellavo.medelexis.blueevidence.handlers;

import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;
import at.wellavo.medelexis.blueevidence.ui.LocalMcInsurantComposite;

import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Patient;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowMcInsurantHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Patient patient = (Patient) ElexisEventDispatcher.getSelected(Patient.class);
		if(patient != null){
			LocalMcInsurant mcinsurant = LocalMcInsurant.getLocalMcInsurant(patient);
			if(mcinsurant != null){
				Shell shell = new Shell(HandlerUtil.getActiveShell(event),
						SWT.CLOSE | SWT.TOOL);
				shell.setLayout(new FillLayout());
				new LocalMcInsurantComposite(mcinsurant, shell, 0);
				// position the Tooltip
				Display display = shell.getDisplay();
				// The preferred size is computed after the composite has been added, so it
				// reflects the content.
				Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				Point pt = display.getCursorLocation();	
				Rectangle screen = display.getBounds();
				// Only horizontal overflow is corrected. With a display width of 1920, a window
				// width of 400 and cursor x at 1700, x becomes 1520. The y position stays at the
				// cursor.
				if( pt.x + size.x > screen.width ) pt.x = screen.width - size.x; 
				shell.setBounds(pt.x, pt.y, size.x, size.y);
				shell.open();
			}
		}
		return null;
	}

}
