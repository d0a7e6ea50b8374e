package at.wellavo.medelexis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.Workbench;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.internal.ArchieUtil;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Verrechnet;

class StartTest {

	@BeforeAll
	static void start() throws Exception{
		PersistentObject.connect("jdbc:h2:mem:practice;DB_CLOSE_DELAY=-1");
		try (FileReader script = new FileReader("practice.sql")) {
			RunScript.execute(PersistentObject.getConnection().getConnection(), script);
		}
		Host.loadRegistry();
	}

	@Test
	void theRegistrationsListAllStatistics(){
		Map<String, ?> providers = ArchieUtil.getAvailableProviders();
		assertEquals(18, providers.size());
		assertTrue(providers.containsKey("Buchhaltung: Debitorenliste"));
		assertTrue(providers.containsKey("Buchhaltung medix: Debitorenliste"));
	}

	@Test
	void aCommandRunsItsRegisteredHandler() throws Exception{
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Workbench.open(shell);
		Verrechnet verrechnet = Verrechnet.load("v1");
		ElexisEventDispatcher.fireSelectionEvent(Verrechnet.class, verrechnet);
		display.timerExec(500, () -> pressOk(display));
		IHandlerService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class);
		service.executeCommand("at.wellavo.medelexis.vat_ch.EditVatVerrechnetUi", null);
		// the dialog offered "none" for the item without a rate, and OK stored it
		assertEquals("0.0", verrechnet.getDetail("vat_scale"));
		shell.dispose();
	}

	/** Presses the OK button of the open dialog. */
	static void pressOk(Display display){
		for (Shell shell : display.getShells()) {
			Button ok = find(shell, "OK");
			if (ok != null) {
				ok.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		display.timerExec(200, () -> pressOk(display));
	}

	private static Button find(Composite parent, String text){
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = find((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
