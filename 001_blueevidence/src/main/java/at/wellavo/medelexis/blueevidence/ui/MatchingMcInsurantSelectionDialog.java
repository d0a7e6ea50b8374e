/*
 * Lets the user pick one McInsurant from a list of candidates for a given patient and, if a
 * checkbox is ticked, copy that record's name, birth date and gender onto the patient.
 * McInsurantListCompositeProvider renders the list inside a CompositeListViewer. A selection
 * listener keeps the latest non-empty pick in a field. OK only closes the dialog when such a pick
 * exists, and after closing, getSelected returns it.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.model.McInsurant;
import at.wellavo.medelexis.blueevidence.ui.viewer.CompositeListViewer;

import ch.elexis.data.Patient;
import ch.rgw.tools.TimeTool;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MatchingMcInsurantSelectionDialog extends TitleAreaDialog {

	private CompositeListViewer viewerMcInsurants;
	private Button updatePatient;
	private Patient patient;
	private List<McInsurant> insurants;
	/**
	 * This stays null until the user picks a row, and clearing the selection later does not reset
	 * it.
	 */
	private McInsurant selected;

	public MatchingMcInsurantSelectionDialog(Patient patient, List<McInsurant> insurants, Shell shell){
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.patient = patient;
		this.insurants = insurants;
	}
	
	@Override
	protected Control createDialogArea(Composite parent){	
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.MatchingMcInsurantSelectionDialog_Title);	
		setMessage(Messages.MatchingMcInsurantSelectionDialog_Message);
		Label lbl = new Label(area, SWT.WRAP);	
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		lbl.setFont(boldFont);
		GridData gData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gData.verticalIndent = 5;	
		lbl.setLayoutData(gData);
		lbl.setText(Messages.MatchingMcInsurantSelectionDialog_LabelPatient + patient.getLabel());	
		viewerMcInsurants = new CompositeListViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		Control control = viewerMcInsurants.getControl();
		gData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gData.verticalIndent = 5;
		gData.heightHint = 300;				
		control.setLayoutData(gData);
		viewerMcInsurants.addSelectionChangedListener(new ISelectionChangedListener() {		
			@Override
			public void selectionChanged(SelectionChangedEvent event){
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection is ignored, so the previous pick survives it.
				if(!selection.isEmpty()){
					selected = (McInsurant) selection.getFirstElement();
				}				
			}
		});		
		viewerMcInsurants.setCompositeProvider(new McInsurantListCompositeProvider(viewerMcInsurants));
		viewerMcInsurants.setContentProvider(new ArrayContentProvider());
		viewerMcInsurants.setInput(insurants);
		// The checkbox is added to the parent, not to the dialog area, so it sits below the area
		// in the parent's layout.
		updatePatient = new Button(parent, SWT.CHECK);
		updatePatient.setText(Messages.MatchingMcInsurantSelectionDialog_ButtonToPatient);
		gData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gData.verticalIndent = 5;	
		updatePatient.setLayoutData(gData);		
		return area;
	}
	
	public McInsurant getSelected(){
		return selected;
	}
	
	@Override
	protected void okPressed(){
		// With no pick, OK does nothing and the dialog stays open.
		if(selected != null){
			if(updatePatient.getSelection()){
				// Names are trimmed before storing. Gender becomes "m" only for exactly "m", and
				// any other value, e.g. "M", is stored as "w".
				patient.set(new String[] {"Name", "Vorname", "Geburtsdatum", "Geschlecht"},
					selected.lastname.trim(),
					selected.firstname.trim(),
					new TimeTool(selected.birthdate).toString(9),
					(selected.gender.equals("m")) ? "m" : "w");
			}
			// The dialog closes only after the optional patient update has been written.
			super.okPressed();
		}		
	}
}
