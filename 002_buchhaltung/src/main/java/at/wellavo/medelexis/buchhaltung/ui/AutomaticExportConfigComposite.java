/*
 * Builds the form for editing one automatic export config: a provider combo, a series combo with a
 * day field, and a list of rows, one per property. The config sits in a WritableValue, and every
 * binding observes a detail of it, so replacing that value points all fields at the new config at
 * once. Choosing a provider, or setting a new config, makes PropertiesComposite rebuild its rows.
 * Before it does, it reconciles the config's resolvers with the provider's setters. Each row edits
 * one PropertyResolver in place through its own combo and bound day field.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.ArchieUtil;
import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportConfig;
import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver;
import at.wellavo.medelexis.buchhaltung.internal.Series;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AutomaticExportConfigComposite extends Composite{

	/**
	 * Holds the config being edited; the providerName and series bindings observe details of it,
	 * so changing it updates both combos.
	 */
	private WritableValue value = new WritableValue();
	private DataBindingContext ctx = new DataBindingContext();
	private ComboViewer providers;
	private ComboViewer series;
	private Text seriesDay;
	private PropertiesComposite propertiesComposite;

	/**
	 * Stays null unless setDialogShell is called; while null, a rebuild of the rows only lays out
	 * the parent instead of packing a shell.
	 */
	private Shell dialogShell;

	public AutomaticExportConfigComposite(Composite parent, int style){
		super(parent, style);

		createContent();
	}

	private void createContent(){
		setLayout(new GridLayout(2, false));

		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
			1));
		label.setText("Archie Auswertung"); //$NON-NLS-1$

		providers = new ComboViewer(this, SWT.BORDER);
		providers.getControl().setLayoutData(
			new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		providers.setContentProvider(ArrayContentProvider.getInstance());

		// Entries are the keys of the available-provider map; the same name is later looked up in
		// that map to find the provider's setters.
		providers.setInput(ArchieUtil.getAvailableProviders().keySet());

		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
			1));
		label.setText("Serie"); //$NON-NLS-1$

		series = new ComboViewer(this, SWT.BORDER);
		series.getControl().setLayoutData(
			new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		series.setContentProvider(ArrayContentProvider.getInstance());

		series.setInput(AutomaticExportConfig.getAllPossibleSeries());
		series.setLabelProvider(new SeriesLabelProvider());

		// Shows the day field only while a series with subtype DAY_AFTER_START is selected; any
		// other or empty selection hides it. seriesDay is assigned below, which works because the
		// listener runs only on later selection changes.
		series.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event){

				StructuredSelection selection =
					(StructuredSelection) event.getSelection();
				if (selection != null && !selection.isEmpty()) {
					Series series = (Series) selection.getFirstElement();
					if (series.getSubType() == Series.SubType.DAY_AFTER_START) {
						seriesDay.setVisible(true);
						return;
					}
				}
				seriesDay.setVisible(false);
			}
		});

		seriesDay = new Text(this, SWT.BORDER);
		GridData dayGd = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		dayGd.widthHint = 50;
		seriesDay.setLayoutData(dayGd);
		seriesDay.setMessage("Tag");

		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
			1));
		label.setText("Auswertungs Parameter"); //$NON-NLS-1$

		propertiesComposite = new PropertiesComposite(this, SWT.NONE);
		propertiesComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
			true, false, 2, 1));

		initDatabindings();
	}

	private void initDatabindings(){

		IObservableValue target =
			ViewerProperties.singleSelection().observe(providers);
		IObservableValue model =
			PojoProperties.value(AutomaticExportConfig.class, "providerName") //$NON-NLS-1$
				.observeDetail(value);
		// The provider combo selection and the config's providerName follow each other in both
		// directions.
		Binding bindValue = ctx.bindValue(target, model);

		// update data after provider selection change
		target.addValueChangeListener(new IValueChangeListener(){

			@Override
			public void handleValueChange(ValueChangeEvent event){
				// Clearing the provider selection never rebuilds the property rows.
				if (event.diff.getNewValue() != null)
					propertiesComposite.updateElement();
			}
		});

		// Same pattern for the series; seriesModel is kept separately so the day binding below can
		// hang off the selected series.
		target = ViewerProperties.singleSelection().observe(series);
		IObservableValue seriesModel =
			PojoProperties.value(AutomaticExportConfig.class, "series") //$NON-NLS-1$
				.observeDetail(value);
		bindValue = ctx.bindValue(target, seriesModel);

		// series day, a detail of the selected series so it follows a series chosen later
		target = WidgetProperties.text(SWT.Modify).observe(seriesDay);
		model =
			PojoProperties.value(Series.class, "dayAfterStart") //$NON-NLS-1$
				.observeDetail(seriesModel);

		// Text to number: "7" becomes 7 and passes the validator below; "0" or "29" becomes an
		// Integer but fails it, so the model keeps its old day and the field shows the error.
		UpdateValueStrategy targetToModel =
			new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE){

				@Override
				public Object convert(Object value){
					if (value instanceof String) {
						return Integer.valueOf((String) value);
					}
					return super.convert(value);
				}
			};

		targetToModel.setBeforeSetValidator(new IValidator(){

			@Override
			public IStatus validate(Object value){

				if (value instanceof Integer && (int) value > 0
					&& (int) value <= 28) {
					return ValidationStatus.ok();
				}

				return ValidationStatus
					.error("Es sind nur numerische Werte von 1 bis 28 erlaubt.");
			}
		});

		// Model to text: an Integer day such as 7 is shown as "7"; other values go through the
		// default conversion.
		UpdateValueStrategy modelToTarget =
			new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE){

				@Override
				public Object convert(Object value){
					if (value instanceof Integer) {
						return value.toString();
					}
					return super.convert(value);
				}
			};

		bindValue = ctx.bindValue(target, model, targetToModel, modelToTarget);
		// Shows the validation status of the day binding as a decoration at the field's top left.
		ControlDecorationSupport.create(bindValue, SWT.TOP | SWT.LEFT);
	}

	/**
	 * Setting the value pushes the config's provider into the combo, whose change listener may
	 * already rebuild the rows. The direct call covers the other cases. The guard in updateElement
	 * turns a repeat for the same config and provider into a no-op.
	 */
	public void setElement(AutomaticExportConfig element){
		value.setValue(element);
		propertiesComposite.updateElement();
	}

	public AutomaticExportConfig getElement(){
		return (AutomaticExportConfig) value.getValue();
	}

	/**
	 * Holds one PropertyComposite row per property of the selected provider; the two fields below
	 * record which config and provider the rows were last built for.
	 */
	private class PropertiesComposite extends Composite{

		private AutomaticExportConfig currentConfig;

		private String currentProviderName;

		private List<Composite> propertyComposites = new ArrayList<Composite>();

		public PropertiesComposite(Composite parent, int style){
			super(parent, style);

			setLayout(new GridLayout());
		}

		public void updateElement(){

			AutomaticExportConfig config = AutomaticExportConfigComposite.this
				.getElement();
			// Rows are rebuilt only for a config instance or provider other than the last one shown,
			// and only when it has a provider name. A repeated call with the same object and provider
			// does nothing.
			if ((config == currentConfig && Objects.equals(config.getProviderName(), currentProviderName))
				|| config == null
				|| config.getProviderName() == null
				|| config.getProviderName().isEmpty())
				return;

			// Old rows are disposed before the resolver list is reconciled and new rows are
			// created from it.
			clear();
			initializePropertyResolvers(config);

			// add a composite for each property and its current mapping
			for (PropertyResolver resolver : config.getPropertyResolvers()) {
				PropertyComposite composite = new PropertyComposite(this,
					SWT.NONE);
				composite
					.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				composite.setElement(resolver);
				propertyComposites.add(composite);
			}

			// Inside the dialog the whole shell is resized to the new number of rows; otherwise
			// only the parent is laid out again.
			if (dialogShell != null) {
				dialogShell.pack();
			} else {
				getParent().layout();
			}
			// The new rows are laid out also where the size stays the same.
			layout();

			// Recorded only after a full rebuild, so an early return leaves the previous state in
			// place.
			currentConfig = config;
			currentProviderName = config.getProviderName();
		}

		/**
		 * Reconciles the config's resolver list with the provider's setter names. Example: setters
		 * a, b, c and resolvers for a and x give resolvers a, b, c. Here x is dropped, and b and c
		 * are new entries built from the name with null, null, 0. Resolvers that already exist
		 * keep their settings.
		 */
		private void initializePropertyResolvers(AutomaticExportConfig config){

			Map<String, Method> propertySetters = ArchieUtil
				.getSetterMap(ArchieUtil.getAvailableProviders()
					.get(config.getProviderName()));

			// ensure existing resolvers are still possible
			if (config.getPropertyResolvers() != null) {
				Iterator<PropertyResolver> iterator = config
					.getPropertyResolvers().iterator();
				while (iterator.hasNext()) {
					PropertyResolver resolver = iterator.next();
					// A resolver whose property has no setter in this provider is removed through
					// the iterator, so the list is not changed behind the loop.
					if (propertySetters.get(resolver.getPropertyName()) == null) {
						iterator.remove();
					}
				}
			}

			// remove properties with an existing resolver
			if (config.getPropertyResolvers() != null) {
				for (PropertyResolver resolver : config.getPropertyResolvers()) {
					// After this loop propertySetters holds only properties that have no resolver
					// yet.
					propertySetters.remove(resolver.getPropertyName());
				}
			}

			// add remaining properties as resolvers without matching and an
			// empty resolver
			for (String key : propertySetters.keySet()) {
				if (config.getPropertyResolvers() == null)
					config.setPropertyResolvers(new ArrayList<PropertyResolver>());

				config.getPropertyResolvers().add(
					new PropertyResolver(key, null, null, 0));
			}
		}

		/**
		 * Hides and disposes every row, then empties the list so the next rebuild starts with no
		 * rows.
		 */
		public void clear(){

			for (Composite composite : propertyComposites) {
				composite.setVisible(false);
				composite.dispose();
			}
			propertyComposites.clear();
		}
	}

	/**
	 * One row: the property name, a combo of resolver types, and a day field shown only for
	 * subtype DAY_AFTER_START.
	 */
	static class PropertyComposite extends Composite{

		PropertyResolver currentResolver;

		private Label propertyName;
		private ComboViewer propertyResolver;
		private Text seriesDay;
		/**
		 * Loaded when the first row is constructed and shared by all rows after it; the combo
		 * entries are these shared objects, not the config's own resolvers.
		 */
		private static List<PropertyResolver> possibleResolverTypes;

		public PropertyComposite(Composite parent, int style){
			super(parent, style);

			setLayout(new GridLayout(3, false));

			if (possibleResolverTypes == null) {
				possibleResolverTypes =
					AutomaticExportConfig.getAllPossibleResolvers();
			}

			createContent();
		}

		/**
		 * Shows the property name and selects the combo entry with the same type and subtype. It
		 * then sets the day field's visibility and binds the field to the resolver's dayAfterStart
		 * with the same 1 to 28 rule as the series day. Each call creates its own
		 * DataBindingContext.
		 */
		public void setElement(final PropertyResolver resolver){
			currentResolver = resolver;

			propertyName.setText(resolver.getPropertyName());

			PropertyResolver matchingResolver = getMatchingResolver(resolver);
			if (matchingResolver == null) {
				propertyResolver.setSelection(new StructuredSelection());
			} else {
				propertyResolver
					.setSelection(new StructuredSelection(matchingResolver));
			}
			updateResolver(matchingResolver);

			// databinding
			ISWTObservableValue target =
				WidgetProperties.text(SWT.Modify).observe(seriesDay);
			IObservableValue model =
				PojoProperties.value(PropertyResolver.class, "dayAfterStart") //$NON-NLS-1$
					.observe(currentResolver);

			UpdateValueStrategy targetToModel =
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE){

					@Override
					public Object convert(Object value){
						if (value instanceof String) {
							return Integer.valueOf((String) value);
						}
						return super.convert(value);
					}
				};

			targetToModel.setBeforeSetValidator(new IValidator(){

				@Override
				public IStatus validate(Object value){

					if (value instanceof Integer && (int) value > 0
						&& (int) value <= 28) {
						return ValidationStatus.ok();
					}

					return ValidationStatus
						.error("Es sind nur numerische Werte von 1 bis 28 erlaubt.");
				}
			});

			UpdateValueStrategy modelToTarget =
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE){

					@Override
					public Object convert(Object value){
						if (value instanceof Integer) {
							return value.toString();
						}
						return super.convert(value);
					}
				};

			DataBindingContext context = new DataBindingContext();
			Binding bindValue =
				context.bindValue(target, model, targetToModel, modelToTarget);
			ControlDecorationSupport.create(bindValue, SWT.TOP | SWT.LEFT);
		}

		/**
		 * Returns the first shared entry whose type and subtype are identical (==) to the
		 * resolver's; null when none matches, which leaves the combo empty.
		 */
		private PropertyResolver getMatchingResolver(PropertyResolver resolver){

			for (PropertyResolver propertyResolver : possibleResolverTypes) {
				// type and subtype match ==> this is it
				if (propertyResolver.getType() == resolver.getType()
					&& propertyResolver.getSubType() == resolver.getSubType()) {
					return propertyResolver;
				}
			}

			return null;
		}

		private void createContent(){

			propertyName = new Label(this, SWT.NONE);
			propertyName
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			propertyResolver = new ComboViewer(this, SWT.BORDER);
			propertyResolver.setContentProvider(ArrayContentProvider
				.getInstance());
			propertyResolver.setLabelProvider(new PropertyResolverLabelProvider());
			propertyResolver.getCombo().setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false));

			propertyResolver.setInput(possibleResolverTypes);
			// Copies type and subtype from the chosen shared entry onto the config's own resolver
			// instead of replacing it, so the resolver list and the day binding keep pointing at
			// the same object.
			propertyResolver.addSelectionChangedListener(new ISelectionChangedListener(){

				@Override
				public void selectionChanged(SelectionChangedEvent event){

					ISelection selection = event.getSelection();
					if (selection != null && !selection.isEmpty()) {
						PropertyResolver selected =
							(PropertyResolver) ((StructuredSelection) selection)
								.getFirstElement();

						currentResolver.setType(selected.getType());
						currentResolver.setSubType(selected.getSubType());
						updateResolver(currentResolver);
					}
				}
			});

			seriesDay = new Text(this, SWT.BORDER);
			GridData dayGd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
			dayGd.widthHint = 50;
			seriesDay.setLayoutData(dayGd);
			seriesDay.setMessage("Tag");
		}

		/**
		 * Visible only for subtype DAY_AFTER_START; a null resolver or a null subtype hides the
		 * field.
		 */
		final void updateResolver(PropertyResolver currentResolver){
			if (currentResolver != null
				&& currentResolver.getSubType() != null
				&& currentResolver.getSubType() == PropertyResolver.SubType.DAY_AFTER_START) {
				seriesDay.setVisible(true);
			} else {
				seriesDay.setVisible(false);
			}
		}
	}

	/**
	 * Once set, each rebuild of the property rows packs this shell instead of laying out only the
	 * parent.
	 */
	public void setDialogShell(Shell shell){
		this.dialogShell = shell;
	}
}
