/*
 * Command-line driver for the plug-ins. main parses the arguments into options, selections and
 * free parameters, connects the database (by default an H2 file in the writable user dir), loads
 * the registry and runs the rest inside a data-binding realm on a new display. run opens the
 * window and the workbench, activates components and startups, and announces the mandant and the
 * selections as selection events. It then performs one mode, chosen in a fixed order, and
 * dispatches events until the window closes; after that it deactivates the components and flushes
 * the local settings.
 */
package at.wellavo.medelexis.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.Workbench;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.core.interfaces.AbstractReferenceDataImporter;
import ch.elexis.data.Mandant;
import ch.elexis.data.PersistentObject;

/**
 * Starts the plug-ins as their host does and runs the job asked for:
 *
 * <pre>
 * [--userdir DIR] [--db JDBC-URL] [--mandant ID] [--select CLASS=ID]... [--close] MODE
 * MODE: --command ID [NAME=VALUE]... | --preferences PAGE-ID | --menu | --test NAMESPACE.PROPERTY
 *     | --statistics "CATEGORY: NAME" [--csv FILE] [--run] [PROPERTY=VALUE]...
 *     | --import IMPORTER-CLASS --file FILE --version N
 * </pre>
 */
public class Main {
	public static void main(String[] args) throws Exception{
		Map<String, String> options = new HashMap<>();
		List<String[]> selections = new ArrayList<>();
		Map<String, String> parameters = new HashMap<>();
		// Arguments are parsed left to right; every option other than the three flags takes the
		// next argument as its value, so an option at the very end with no value throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("--select")) {
				// Patient=p1 becomes {Patient, p1}; each further --select adds another event, and
				// the events are fired in order.
				selections.add(args[++i].split("=", 2));
			} else if (arg.equals("--close") || arg.equals("--menu") || arg.equals("--run")) {
				// Flags are stored with an empty string, so only containsKey is meaningful for
				// them.
				options.put(arg, "");
			} else if (arg.startsWith("--")) {
				// When an option is repeated, the last value wins.
				options.put(arg, args[++i]);
			} else {
				// Any other argument must be NAME=VALUE; only the first = splits it, so the value
				// may itself contain =, and a bare word without = fails on parameter[1].
				String[] parameter = arg.split("=", 2);
				parameters.put(parameter[0], parameter[1]);
			}
		}
		if (options.containsKey("--userdir")) {
			// Set as a system property before the user dir is read from CoreHub on the next line.
			System.setProperty("elexis.userdir", options.get("--userdir"));
		}
		File userDir = CoreHub.getWritableUserDir();
		// Without --db, the data is kept in a file database named practice inside that user dir.
		PersistentObject.connect(options.getOrDefault("--db",
			"jdbc:h2:file:" + new File(userDir, "practice").getAbsolutePath()));
		// The registry must exist before the workbench and the components look up extensions.
		Host.loadRegistry();

		Display display = new Display();
		// Data binding needs a default realm; running everything inside the display's realm gives
		// widgets and bindings the same realm on the UI thread.
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			try {
				run(display, options, selections, parameters);
			} catch (Exception e) {
				// Checked exceptions are wrapped because the Runnable cannot throw them.
				throw new IllegalStateException(e);
			}
		});
		display.dispose();
		// as the host's launcher does, end the program with its window, also when a plug-in's thread runs
		System.exit(0);
	}

	private static void run(Display display, Map<String, String> options, List<String[]> selections,
		Map<String, String> parameters) throws Exception{
		Shell shell = new Shell(display);
		shell.setText("Praxis");
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		shell.open();
		Workbench workbench = Workbench.open(shell);
		// Components and startups come after the workbench exists and before any selection is
		// announced, so whatever they register is in place before the events below are fired.
		Host.activateComponents();
		Host.runStartups();
		if (options.containsKey("--mandant")) {
			// The current mandant is set first and then announced, so listeners that read
			// CoreHub.actMandant see the new one.
			CoreHub.actMandant = Mandant.load(options.get("--mandant"));
			ElexisEventDispatcher.fireSelectionEvent(Mandant.class, CoreHub.actMandant);
		}
		for (String[] selection : selections) {
			// Host.load resolves simple names in ch.elexis.data; the event is fired for the
			// runtime class of the loaded object.
			PersistentObject object = Host.load(selection[0], selection[1]);
			ElexisEventDispatcher.fireSelectionEvent(object.getClass(), object);
		}

		// Only the first mode found in this order runs; any other mode given on the same command
		// line is ignored.
		if (options.containsKey("--command")) {
			// The free NAME=VALUE arguments become the parameters of the command.
			workbench.executeCommand(options.get("--command"), parameters, null);
		} else if (options.containsKey("--preferences")) {
			openPreferencePage(shell, workbench, options.get("--preferences"));
		} else if (options.containsKey("--menu")) {
			openPopupMenu(shell);
		} else if (options.containsKey("--test")) {
			// Prints the result of the tester, true or false.
			System.out.println(testProperty(options.get("--test")));
		} else if (options.containsKey("--import")) {
			AbstractReferenceDataImporter importer = (AbstractReferenceDataImporter) Class
				.forName(options.get("--import")).getDeclaredConstructor().newInstance();
			try (InputStream in = new FileInputStream(options.get("--file"))) {
				// --version is parsed as an integer, so a missing option gives a
				// NumberFormatException; the result of performImport is printed first, then the
				// importer's current version.
				System.out.println(importer.performImport(new NullProgressMonitor(), in,
					Integer.valueOf(options.get("--version"))));
			}
			System.out.println("version " + importer.getCurrentVersion());
		} else if (options.containsKey("--statistics")) {
			StatisticsView view = new StatisticsView(shell, options.get("--statistics"), options.get("--csv"));
			// The free NAME=VALUE arguments fill the form fields by property name; an unknown name
			// throws.
			parameters.forEach(view::fill);
			// Without --run the form stays open for manual use; the row count is printed only when
			// the run succeeds.
			if (options.containsKey("--run") && view.run()) {
				System.out.println(view.provider.getDataSet().getContent().size() + " rows");
			}
		}

		if (options.containsKey("--close")) {
			// Disposing the window here skips the loop below, so the program ends once the mode
			// has finished.
			shell.dispose();
		}
		// Standard SWT event loop; it ends when the window is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Reached only after the window is gone.
		Host.deactivateComponents();
		// Writes out the local settings changed during the session.
		CoreHub.localCfg.flush();
	}

	private static void openPreferencePage(Shell shell, Workbench workbench, String id) throws Exception{
		PreferenceManager manager = new PreferenceManager();
		// The manager holds only this page, so the dialog shows nothing else.
		manager.addToRoot(new PreferenceNode(id, createPreferencePage(workbench, id)));
		new PreferenceDialog(shell, manager).open();
	}

	/** The preference page registered under that id, created and initialised. */
	static IWorkbenchPreferencePage createPreferencePage(Workbench workbench, String id) throws Exception{
		for (IConfigurationElement element : Host.elements("org.eclipse.ui.preferencePages")) {
			// Every contributed page is searched, and the first one with the matching id is used.
			if (id.equals(element.getAttribute("id"))) {
				IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class");
				page.init(workbench);
				page.setTitle(element.getAttribute("name"));
				return page;
			}
		}
		throw new IllegalArgumentException("No preference page " + id);
	}

	/** A popup menu on the main window, filled with the registered dynamic items. */
	static Menu openPopupMenu(Shell shell) throws Exception{
		Menu menu = new Menu(shell, SWT.POP_UP);
		for (IConfigurationElement contribution : Host.elements("org.eclipse.ui.menus")) {
			// Every dynamic item of every menu contribution is added, whatever its location, each
			// at the current end of the menu.
			for (IConfigurationElement dynamic : contribution.getChildren("dynamic")) {
				((ContributionItem) dynamic.createExecutableExtension("class")).fill(menu, menu.getItemCount());
			}
		}
		shell.setMenu(menu);
		menu.setVisible(true);
		return menu;
	}

	/** Evaluates the property ("namespace.property") with its registered tester. */
	static boolean testProperty(String qualifiedProperty) throws Exception{
		// Splits at the last dot, so a.b.c gives namespace a.b and property c; a string without a
		// dot makes lastIndexOf -1, and substring then throws.
		int dot = qualifiedProperty.lastIndexOf('.');
		String namespace = qualifiedProperty.substring(0, dot);
		String property = qualifiedProperty.substring(dot + 1);
		for (IConfigurationElement element : Host.elements("org.eclipse.core.expressions.propertyTesters")) {
			// The properties attribute is split on commas without trimming, so a space after a
			// comma prevents a match.
			if (namespace.equals(element.getAttribute("namespace"))
				&& List.of(element.getAttribute("properties").split(",")).contains(property)) {
				PropertyTester tester = (PropertyTester) element.createExecutableExtension("class");
				// The tester is called with a null receiver, no arguments and a null expected
				// value.
				return tester.test(null, property, new Object[0], null);
			}
		}
		throw new IllegalArgumentException("No tester for " + qualifiedProperty);
	}
}
