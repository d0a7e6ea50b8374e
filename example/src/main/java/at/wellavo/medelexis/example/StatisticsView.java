/*
 * Builds a form for a statistics provider by reflection and runs that provider. The constructor
 * finds the provider by key, creates one widget for each visible @GetProperty getter in index
 * order and fills it from the getter. fill sets a widget from command-line text. run passes the
 * widget values through the matching @SetProperty setters, runs the provider as a job while
 * keeping the display going, then fills the table and writes the CSV. The widgets map, keyed by
 * property name, is what links getters to setters, so both annotations must use the same name.
 */
package at.wellavo.medelexis.example;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import at.wellavo.medelexis.buchhaltung.internal.ArchieUtil;
import ch.elexis.data.Mandant;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.export.CSVWriter;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.model.RegexValidation;
import ch.unibe.iam.scg.archie.ui.widgets.AbstractWidget;
import ch.unibe.iam.scg.archie.ui.widgets.CheckboxWidget;
import ch.unibe.iam.scg.archie.ui.widgets.ComboWidget;
import ch.unibe.iam.scg.archie.ui.widgets.TextWidget;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;
import ch.unibe.iam.scg.archie.utils.ProviderHelper;

/**
 * The host's statistics view: the form of a provider's properties, Run, the rows in a table, the
 * CSV file.
 */
public class StatisticsView {
	/**
	 * Package-visible so that Main can read the data set after a run.
	 */
	final AbstractDataProvider provider;
	/**
	 * Its insertion order follows the index order of the getters; the keys are the property names
	 * that the setters also use.
	 */
	final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();
	private final Table table;
	/**
	 * When null, no CSV file is written.
	 */
	private final String csvPath;

	/** The form of the provider listed under that key ("Category: Name"). */
	public StatisticsView(Composite parent, String key, String csvPath) throws Exception{
		// An unknown key throws at once, before any widget is created.
		provider = ArchieUtil.getAvailableProviders().get(key);
		if (provider == null) {
			throw new IllegalArgumentException("No statistics " + key);
		}
		this.csvPath = csvPath;
		Composite view = new Composite(parent, SWT.NONE);
		view.setLayout(new GridLayout(1, false));
		new Label(view, SWT.WRAP).setText(provider.getDescription());
		Composite form = new Composite(view, SWT.NONE);
		form.setLayout(new GridLayout(1, false));
		List<Method> getters = new ArrayList<>();
		// getMethods includes inherited methods but only public ones, so only public annotated
		// getters become fields.
		for (Method method : provider.getClass().getMethods()) {
			if (method.isAnnotationPresent(GetProperty.class)
				&& !method.getAnnotation(GetProperty.class).hidden()) {
				getters.add(method);
			}
		}
		// Class.getMethods returns methods in no defined order, so sorting by index gives the form
		// a stable layout.
		getters.sort(Comparator.comparingInt(m -> m.getAnnotation(GetProperty.class).index()));
		for (Method getter : getters) {
			GetProperty property = getter.getAnnotation(GetProperty.class);
			AbstractWidget widget = createWidget(form, property);
			widget.setDescription(property.description());
			// The getter's current value becomes the field's initial value, so the provider's
			// defaults show in the form.
			widget.setValue(getter.invoke(provider));
			// A second getter with the same name replaces the first one in the map, although both
			// widgets stay on the form.
			widgets.put(property.name(), widget);
		}
		Button run = new Button(view, SWT.PUSH);
		run.setText("Ausführen");
		run.addListener(SWT.Selection, e -> run());
		table = new Table(view, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Lays out the children that were added since the parent's last layout.
		parent.layout(true, true);
	}

	private static AbstractWidget createWidget(Composite form, GetProperty property) throws Exception{
		switch (property.widgetType()) {
		case VENDOR:
			// A vendor widget class needs a public constructor taking (Composite, int, String,
			// RegexValidation); null is passed as the validation.
			return (AbstractWidget) property.vendorClass()
				.getConstructor(Composite.class, int.class, String.class, RegexValidation.class)
				.newInstance(form, SWT.NONE, property.name(), null);
		case COMBO:
			ComboWidget combo = new ComboWidget(form, SWT.NONE, property.name(), null);
			combo.setItems(property.items());
			return combo;
		case TEXT_DATE:
			return new TextWidget(form, SWT.NONE, property.name(), null);
		default:
			// Any widget type not listed above gets a check box.
			return new CheckboxWidget(form, SWT.NONE, property.name(), null);
		}
	}

	/** Fills a widget from text: a check box from true/false, the mandant choice from ids. */
	void fill(String name, String text){
		AbstractWidget widget = widgets.get(name);
		// The error lists the known property names to help spot a mistyped one.
		if (widget == null) {
			throw new IllegalArgumentException("No property " + name + " in " + widgets.keySet());
		} else if (widget.getValue() instanceof Boolean) {
			// Boolean.valueOf gives true only for "true", in any letter case; every other text
			// gives false.
			widget.setValue(Boolean.valueOf(text));
		} else if (widget.getValue() instanceof List) {
			List<Mandant> mandanten = new ArrayList<>();
			// Ids are separated by commas, so m1,m2 gives two mandants; spaces are not trimmed.
			for (String id : text.split(",")) {
				mandanten.add(Mandant.load(id));
			}
			widget.setValue(mandanten);
		} else {
			widget.setValue(text);
		}
	}

	/**
	 * Applies the form through the setters, runs the provider, shows its rows and writes the CSV;
	 * false, after the setter's message, when a value is refused.
	 */
	boolean run(){
		try {
			for (Method setter : ProviderHelper.getSetterMethods(provider, true)) {
				String name = setter.getAnnotation(SetProperty.class).name();
				AbstractWidget widget = widgets.get(name);
				// A setter with no matching widget leaves the provider's own value in place.
				if (widget == null) {
					continue;
				}
				// A setter that refuses a value throws; the catch below shows the message, and
				// nothing is scheduled.
				ProviderHelper.setValue(provider, setter, widget.getValue());
			}
			// Blocks until the job ends while still dispatching UI events, so the window stays
			// responsive.
			runJob(table.getDisplay(), provider);
			show();
			if (csvPath != null) {
				// Written after the table is filled, from the same data set.
				CSVWriter.writeFile(provider, csvPath);
			}
			return true;
		} catch (Exception e) {
			// Errors from the setters, from show or from writing the CSV all end here, in a dialog
			// titled with the provider's name.
			MessageDialog.openError(table.getShell(), provider.getName(), e.getMessage());
			return false;
		}
	}

	/** Schedules the provider and keeps the display going until it is done. */
	static void runJob(Display display, AbstractDataProvider provider){
		// A one-element array lets the anonymous listener set the flag; the flag is written only
		// through the display queue and read on the display thread.
		boolean[] done = new boolean[1];
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event){
				// through the display's queue, so an end before the loop sleeps still wakes it
				display.asyncExec(() -> done[0] = true);
			}
		};
		// The listener is added before scheduling, so a job that ends at once still reports done.
		provider.addJobChangeListener(listener);
		provider.schedule();
		// Must run on the display thread: readAndDispatch throws on any other thread, and the
		// asyncExec that sets the flag runs only on this one.
		while (!done[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Removed so that a later run does not add a second listener to the same provider.
		provider.removeJobChangeListener(listener);
	}

	private void show(){
		// Old rows and columns are cleared first, so a second run shows only its own headings.
		table.removeAll();
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		for (String heading : provider.getDataSet().getHeadings()) {
			new TableColumn(table, SWT.NONE).setText(heading);
		}
		for (Comparable<?>[] row : provider.getDataSet().getContent()) {
			String[] texts = new String[row.length];
			for (int i = 0; i < row.length; i++) {
				// A null cell is shown as empty text; other values use toString.
				texts[i] = row[i] == null ? "" : row[i].toString();
			}
			new TableItem(table, SWT.NONE).setText(texts);
		}
		for (TableColumn column : table.getColumns()) {
			// Columns are sized to their contents once all rows are in.
			column.pack();
		}
	}
}
