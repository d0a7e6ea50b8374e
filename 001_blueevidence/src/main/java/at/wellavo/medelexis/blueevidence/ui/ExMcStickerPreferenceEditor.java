/*
 * Keeps one sticker id in the global config and can strip that sticker from every patient. The
 * combo lists all stickers known when the panel is built and shows their labels. Choosing one
 * writes its id to the global config and flushes at once. The reset button does not use the combo:
 * it reads the saved id again and then, in a progress dialog, removes that sticker from each
 * patient returned by an unfiltered Patient query.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Patient;
import ch.elexis.data.Query;
import ch.elexis.data.Sticker;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.statushandlers.StatusManager;

public class ExMcStickerPreferenceEditor extends Composite {
	
	private ComboViewer stickerCombo;

	public ExMcStickerPreferenceEditor(Composite parent, int style){
		super(parent, style);
		setLayout(new GridLayout(4, true));
		// This empty label fills the first cell of the four-column grid, so the combo lands in the
		// second column and the button in the third.
		new Label(this, SWT.NONE);
		Query<Sticker> qbe = new Query<>(Sticker.class);
		// Stickers are queried only once, so a sticker created while the panel is open does not
		// appear until the panel is rebuilt.
		List<Sticker> stickers = qbe.execute();
		stickerCombo = new ComboViewer(this, SWT.BORDER);
		stickerCombo.setContentProvider(new ArrayContentProvider());
		stickerCombo.setInput(stickers);
		stickerCombo.setLabelProvider(new LabelProvider(){
			public String getText(Object element){				
				Sticker sticker = (Sticker) element;
				return sticker.getLabel();
			}
		});	
		stickerCombo.addSelectionChangedListener(new ISelectionChangedListener() {		
			@Override
			public void selectionChanged(SelectionChangedEvent event){				
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				Sticker sticker = (Sticker) sel.getFirstElement();
				CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_EXMC_STICKER, sticker.getId());
				// Flushing right away makes the chosen id visible to the reset runnable, which
				// reads it from the config rather than from the combo.
				CoreHub.globalCfg.flush();
			}
		});
		String stickerId = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_EXMC_STICKER, "");	
		// An empty id means no sticker was chosen, and the combo is left unselected, as it is for
		// a sticker that no longer exists.
		if(!stickerId.isEmpty() && Sticker.load(stickerId).exists()) {
			stickerCombo.setSelection(new StructuredSelection(Sticker.load(stickerId)));
		}		
		Button resetStickerButton = new Button(this, SWT.PUSH);
		resetStickerButton.setText("Sticker zur\u00fccksetzen");
		resetStickerButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(final SelectionEvent e) {								
				try{				
					IRunnableWithProgress op = new IRunnableWithProgress() {		
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException{					
							Sticker sticker = null;
							// The saved id is read again when the reset runs, so the reset always
							// acts on the last sticker that was stored. That sticker may differ
							// from what the combo shows if the saved id pointed to a sticker that
							// no longer exists.
							String stickerId = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_EXMC_STICKER, "");	
							if(!stickerId.isEmpty()) {
								sticker = Sticker.load(stickerId);
								if(!sticker.exists()) {
									sticker = null;
								}
							}		
							// With no saved id, or an id whose sticker no longer exists, the
							// runnable ends without starting a progress task.
							if(sticker != null) {								
								Query<Patient> qbe = new Query<>(Patient.class);
								List<Patient> patients = qbe.execute();
								// The total work is the patient count, with one unit per patient,
								// e.g. 500 patients give 500 steps. Every patient is visited,
								// including those without the sticker.
								monitor.beginTask("Sticker zur\u00fccksetzen", patients.size());								
								for(Patient patient : patients){
									patient.removeSticker(sticker);
									monitor.worked(1);
								}								
								monitor.done();
							}
						}
					};					
					// fork=true runs the operation off the UI thread, so the runnable must not
					// touch widgets. cancelable=false means the loop cannot be stopped. Failures
					// are printed to stderr and shown.
					new ProgressMonitorDialog(getShell()).run(true, false, op);
				}catch(InvocationTargetException invocationEx){
					invocationEx.printStackTrace(System.err);
					// The cause is passed so the shown status carries the exception thrown inside
					// the runnable, not its wrapper.
					StatusManager.getManager().handle(new ElexisStatus(ElexisStatus.ERROR, "at.wellavo.medelexis.blueevidence",
						1, "Sticker zur\u00fccksetzen.", invocationEx.getCause(), StatusManager.SHOW));
				}catch(InterruptedException interruptEx){
					// An interruption is only printed, and the user sees nothing.
					interruptEx.printStackTrace(System.err);
				}						
			}
		});		
	}
}
