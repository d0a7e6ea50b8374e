/*
 * A dialog lets the user pick one McProvider from a given list, narrow that list with a text
 * filter, and copy the picked provider's data into an Elexis contact. A selection listener stores
 * the last non-empty choice in selected, which both contact buttons and okPressed read. The filter
 * is a McProviderTextFilter held in a field, and the inner key listener updates it and refreshes
 * the viewer after each key is released. A caller opens the dialog and then reads getSelected.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.model.McProvider;
import at.wellavo.medelexis.blueevidence.ui.viewer.CompositeListViewer;

import ch.elexis.core.ui.dialogs.KontaktErfassenDialog;
import ch.elexis.core.ui.dialogs.KontaktSelektor;
import ch.elexis.data.Kontakt;
import ch.elexis.tarmedprefs.TarmedRequirements;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class McProviderSelectionDialog extends TitleAreaDialog {
	private CompositeListViewer viewerMcProviders;
	private Button updateKontakt;
	private Button createKontakt;
	private Text txtFilter;
	/**
	 * This list is the viewer input as given; the dialog filters what is shown but does not change
	 * the list.
	 */
	private List<McProvider> providers;
	/**
	 * This field stays null until the user selects a row, and an empty selection never resets it.
	 */
	private McProvider selected;
	private McProviderTextFilter filter;
	
	public McProviderSelectionDialog(List<McProvider> providers, Shell shell){
		super(shell);
		// RESIZE is added to the default shell style so that the user can enlarge the list.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.providers = providers;
	}
	
	@Override
	protected Control createDialogArea(Composite parent){
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.McProviderSelectionDialog_Titel);
		setMessage(Messages.McProviderSelectionDialog_Message);
		
		txtFilter = new Text(area, SWT.SEARCH | SWT.BORDER);
		txtFilter.setText("");
		GridData gData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gData.verticalIndent = 5;
		txtFilter.setLayoutData(gData);
		txtFilter.setMessage(Messages.McProviderSelectionDialog_Search);
		
		// gData.heightHint of 300 sets the list's starting height, and grabbing vertical space
		// lets it grow when the dialog is resized.
		viewerMcProviders = new CompositeListViewer(area, SWT.FULL_SELECTION | SWT.BORDER);
		Control control = viewerMcProviders.getControl();
		gData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gData.verticalIndent = 5;
		gData.heightHint = 300;
		control.setLayoutData(gData);
		
		viewerMcProviders.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event){
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				if (!selection.isEmpty()) {
					selected = (McProvider) selection.getFirstElement();
				}
			}
		});
		
		// The composite provider and content provider are set before setInput, so the viewer can
		// build a card for each provider once the input arrives.
		viewerMcProviders.setCompositeProvider(new McProviderListCompositeProvider(viewerMcProviders));
		viewerMcProviders.setContentProvider(new ArrayContentProvider());
		viewerMcProviders.setInput(providers);
		
		// The two buttons are added to the dialog's parent composite, not to the area that holds
		// the filter and list.
		createKontakt = new Button(parent, SWT.PUSH);
		createKontakt.setText(Messages.McProviderSelectionDialog_NewContact);
		gData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gData.verticalIndent = 5;
		createKontakt.setLayoutData(gData);
		createKontakt.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if (selected != null) {
					// All twelve hints start as empty strings; only indexes 0, 4 and 5 are filled,
					// from the institution, zip and city.
					String[] hints = new String[12];
					for (int i = 0; i < hints.length; i++) {
						hints[i] = "";
					}
					hints[0] = selected.institution;
					hints[4] = selected.zip;
					hints[5] = selected.city;
					
					KontaktErfassenDialog diag =
						new KontaktErfassenDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), hints);
					diag.open();
					Kontakt kontakt = diag.getResult();
					// When getResult is null, no contact is returned and no ZSR is stored.
					if (kontakt != null) {
						TarmedRequirements.setKSK(kontakt, selected.zsr);
					}
				}
				
			}
		});
		
		updateKontakt = new Button(parent, SWT.PUSH);
		updateKontakt.setText(Messages.McProviderSelectionDialog_ToContact);
		gData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gData.verticalIndent = 5;
		updateKontakt.setLayoutData(gData);
		updateKontakt.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if (selected != null) {
					KontaktSelektor selektor =
						new KontaktSelektor(PlatformUI
							.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Kontakt.class,
							Messages.McProviderSelectionDialog_KontaktSelektorTitel,
							Messages.McProviderSelectionDialog_KontaktSelektorMessage,
							Kontakt.DEFAULT_SORT);
					
					// Contact fields are written only after OK, with zip into "Plz", city into
					// "Ort", and the ZSR set through TarmedRequirements.setKSK.
					if (selektor.open() == Dialog.OK) {
						Kontakt kontakt = (Kontakt) selektor.getSelection();
						kontakt.set("Plz", selected.zip);
						kontakt.set("Ort", selected.city);
						TarmedRequirements.setKSK(kontakt, selected.zsr);
					}
				}
				
			}
		});
		
		// The filter lives in a field so that FilterKeyListener, an inner class, can change its
		// search text.
		filter = new McProviderTextFilter();
		viewerMcProviders.addFilter(filter);
		txtFilter.addKeyListener(new FilterKeyListener(txtFilter, viewerMcProviders));
		
		viewerMcProviders.getControl().setFocus();
		
		return area;
	}
	
	public McProvider getSelected(){
		return selected;
	}

	@Override
	protected void okPressed(){
		if(selected != null) {
			super.okPressed();
		}
	}

	/**
	 * Filters again on each key release, taking the text it reads from the field it was given at
	 * construction.
	 */
	private class FilterKeyListener extends KeyAdapter {
		private Text text;
		private StructuredViewer viewer;
		
		FilterKeyListener(Text filterTxt, StructuredViewer viewer){
			this.text = filterTxt;
			this.viewer = viewer;
		}
		
		public void keyReleased(KeyEvent ke){
			String txt = text.getText();
			// Text of one character or less clears the filter, so "B" shows every provider and
			// "Be" starts filtering.
			if (txt.length() > 1) {
				filter.setSearchText(txt);
				// Redraw is turned off during the refresh so that the list repaints once, not once
				// per changed card.
				viewer.getControl().setRedraw(false);
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			} else {
				filter.setSearchText(null);
				viewer.getControl().setRedraw(false);
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			}
		}
	}
}
