/*
 * Builds the preference page that lists automatic export configurations in a two-column table.
 * From this page the user can add, edit, remove and run them, and can toggle whether this instance
 * runs them. Edits work on a list fetched from AutomaticExportConfig.getAllExportConfigs(), change
 * it and pass it to setExportConfigs. After each edit or removal the table is reloaded from
 * getAllExportConfigs(). Both columns use getDescriptionText for their tooltip.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportConfig;
import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver;

import ch.elexis.core.data.activator.CoreHub;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage extends org.eclipse.jface.preference.PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Created in createContents and passed to every action, which read its selection and reset its
	 * input.
	 */
	private TableViewer viewer;
	
	/**
	 * Shared by the series column and getDescriptionText, so a series is labelled the same way in
	 * both.
	 */
	private SeriesLabelProvider seriesLabelProvider = new SeriesLabelProvider();
	private PropertyResolverLabelProvider propertyResolverLabelProvider =
		new PropertyResolverLabelProvider();
	
	public PreferencePage(){
		super();
	}
	
	public PreferencePage(String title){
		super(title);
	}
	
	public PreferencePage(String title, ImageDescriptor image){
		super(title, image);
	}
	
	@Override
	public void init(IWorkbench workbench){}
	
	@Override
	protected Control createContents(Composite parent){
		
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout());
		
		ToolBarManager mgr = new ToolBarManager();
		// The toolbar is right-aligned above the table; it shows its items only after the actions
		// are added and update(true) runs further down.
		ToolBar toolBar = mgr.createControl(area);
		toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		
		viewer =
			new TableViewer(area, SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setToolTipText("");
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// RECREATE rebuilds the tooltip per hovered cell, so each row shows its own description
		// from the column's getToolTipText.
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.RECREATE);
		
		TableViewerColumn providerNameColumn = new TableViewerColumn(viewer, SWT.NONE);
		providerNameColumn.getColumn().setWidth(200);
		providerNameColumn.getColumn().setText("Auswertung");
		providerNameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element){
				if (element instanceof AutomaticExportConfig) {
					return ((AutomaticExportConfig) element).getProviderName();
				}
				return super.getText(element);
			}
			
			@Override
			public String getToolTipText(Object element){
				if (element instanceof AutomaticExportConfig) {
					return getDescriptionText((AutomaticExportConfig) element);
				}
				return super.getToolTipText(element);
			}
		});
		
		TableViewerColumn seriesNameColumn = new TableViewerColumn(viewer, SWT.NONE);
		seriesNameColumn.getColumn().setWidth(200);
		seriesNameColumn.getColumn().setText("Serie");
		seriesNameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element){
				if (element instanceof AutomaticExportConfig) {
					return seriesLabelProvider.getText(((AutomaticExportConfig) element).getSeries());
				}
				return super.getText(element);
			}
			
			@Override
			public String getToolTipText(Object element){
				if (element instanceof AutomaticExportConfig) {
					return getDescriptionText((AutomaticExportConfig) element);
				}
				return super.getToolTipText(element);
			}
		});
		
		// The input is whatever getAllExportConfigs returns at this moment; later changes reload
		// it the same way.
		viewer.setInput(AutomaticExportConfig.getAllExportConfigs());
		viewer.getControl().setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true));
		
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event){
				// The table has no SWT.MULTI, so at most one row is selected and getFirstElement
				// is the row that was double-clicked.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection != null && !selection.isEmpty()) {
					AutomaticExportConfig element =
						(AutomaticExportConfig) selection.getFirstElement();
					List<AutomaticExportConfig> existing =
						AutomaticExportConfig.getAllExportConfigs();
					// The old entry is removed by equals first, so that on OK the dialog's result
					// replaces it rather than duplicating it. The edited entry is appended and so
					// moves to the end of the list.
					existing.remove(element);
					EditAutomaticExportConfigDialog dialog =
						new EditAutomaticExportConfigDialog(Display.getDefault().getActiveShell());
					// The dialog's controls are built by create(), and the element is passed in
					// before open() shows it.
					dialog.create();
					dialog.setElement(element);
					// On cancel setExportConfigs is not called with the shortened list; the table
					// is reloaded either way.
					if (dialog.open() == Window.OK) {
						existing.add(dialog.getElement());
						AutomaticExportConfig.setExportConfigs(existing);
					}
					viewer.setInput(AutomaticExportConfig.getAllExportConfigs());
				}
			}
		});
		
		// The toolbar offers add and remove, and the context menu offers remove and run-now. Each
		// menu uses its own action instances bound to the same viewer.
		mgr.add(new AddConfigAction(viewer));
		mgr.add(new RemoveConfigAction(viewer));
		mgr.update(true);
		
		MenuManager menumgr = new MenuManager();
		menumgr.add(new RemoveConfigAction(viewer));
		menumgr.add(new RunNowAction(viewer));
		viewer.getTable().setMenu(menumgr.createContextMenu(viewer.getTable()));
		
		final Button runBtn = new Button(area, SWT.CHECK);
		runBtn.setText("Auswertungen mit dieser Instanz ausf\u00fchren. (Die Instanz sollte nicht beendet werden)");
		// The flag is kept in the local configuration under this key and defaults to false. It is
		// written on every toggle, not when the page's OK is pressed.
		runBtn.setSelection(CoreHub.localCfg.get("at.wellavo.medelexis.buchhaltung/automaticexport/run", false));
		runBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				CoreHub.localCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/run", runBtn.getSelection());
			}
		});
		
		return area;
	}

	/**
	 * Builds the tooltip from the provider name, the series label and one "- name label" line per
	 * property resolver, with every line ending in a newline. With two resolvers this gives four
	 * lines plus a trailing newline.
	 */
	private String getDescriptionText(AutomaticExportConfig element){
		StringBuilder sb = new StringBuilder();
		sb.append(element.getProviderName()).append("\n");
		sb.append(seriesLabelProvider.getText(element.getSeries())).append("\n");
		for (PropertyResolver resolver : element.getPropertyResolvers()) {
			sb.append("- ").append(resolver.getPropertyName()).append(" ")
				.append(propertyResolverLabelProvider.getText(resolver)).append("\n");
		}
		return sb.toString();
	}
}
