/*
 * Edits one mandant's sticker choice and applies it to that mandant's patients. The chosen sticker
 * id lives in an SqlSettings view of the USERCONFIG table, restricted to rows of this mandant's
 * user id. The set and reset buttons both read the sticker back through
 * StickerUtil.getMandantSticker. Then, in a progress dialog, each one walks all LocalMcInsurant
 * rows and adds the sticker to, or removes it from, the patient of every row that McTester accepts
 * for this mandant.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;
import at.wellavo.medelexis.blueevidence.commands.McTester;
import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;
import at.wellavo.medelexis.blueevidence.util.StickerUtil;

import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Mandant;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Query;
import ch.elexis.data.Sticker;
import ch.rgw.io.SqlSettings;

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

public class MandantStickerPreferenceEditor extends Composite {
	
	private ComboViewer stickerCombo;
	/**
	 * Each editor has its own settings object bound to one mandant, so several editors can sit
	 * side by side without sharing keys.
	 */
	private SqlSettings userCfg;

	public MandantStickerPreferenceEditor(Mandant mandant, Composite parent, int style){
		super(parent, style);
		setLayout(new GridLayout(4, true));
		// Keys go in the Param column and values in the Value column, limited to rows matching the
		// UserID clause.
		userCfg = new SqlSettings(PersistentObject.getConnection(), "USERCONFIG", "Param", "Value", 
				"UserID=" + mandant.getWrappedId());
		Label nameLabel = new Label(this, SWT.NONE);
		// The mandant's label takes the first grid column, the combo the second, and the two
		// buttons the third and fourth.
		nameLabel.setText(mandant.getLabel());
		Query<Sticker> qbe = new Query<>(Sticker.class);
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
				userCfg.set(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER, sticker.getId());
				// The flush stores the choice at once, which the button runnables need because
				// they read the sticker from these settings and not from the combo.
				userCfg.flush();
			}
		});
		String stickerId = userCfg.get(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER, "");	
		// A sticker that no longer exists leaves the combo unselected too.
		if(!stickerId.isEmpty() && Sticker.load(stickerId).exists()) {
			stickerCombo.setSelection(new StructuredSelection(Sticker.load(stickerId)));
		}
		Button setStickerButton = new Button(this, SWT.PUSH);
		setStickerButton.setText("Sticker setzen");
		setStickerButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(final SelectionEvent e) {								
				try{				
					IRunnableWithProgress op = new IRunnableWithProgress() {		
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException{					
							// If no sticker is found in the settings, the runnable does nothing
							// and no progress task is started.
							Sticker sticker = StickerUtil.getMandantSticker(userCfg);
							if(sticker != null) {								
								Query<LocalMcInsurant> qbe = new Query<>(LocalMcInsurant.class);
								List<LocalMcInsurant> insurants = qbe.execute();
								// Progress counts every insurant row, including those skipped. For
								// example, 200 rows of which 30 match give 200 units but only 30
								// sticker additions.
								monitor.beginTask("Sticker setzen", insurants.size());								
								for(LocalMcInsurant insurant : insurants){
									// The mandant here is the constructor parameter captured by
									// the anonymous classes, so each editor only ever acts for its
									// own mandant.
									if(McTester.testIsMcForMandant(insurant, mandant)) {
										insurant.getPatient().addSticker(sticker);
									}
									monitor.worked(1);
								}								
								monitor.done();
							}
						}
					};					
					// Runs in a background thread with no cancel. Errors are printed to stderr
					// and shown.
					new ProgressMonitorDialog(getShell()).run(true, false, op);
				}catch(InvocationTargetException invocationEx){
					invocationEx.printStackTrace(System.err);
					StatusManager.getManager().handle(new ElexisStatus(ElexisStatus.ERROR, "at.wellavo.medelexis.blueevidence",
						1, "Sticker setzen.", invocationEx.getCause(), StatusManager.SHOW));
				}catch(InterruptedException interruptEx){					
					interruptEx.printStackTrace(System.err);	
				}						
			}		
		});
		Button resetStickerButton = new Button(this, SWT.PUSH);
		resetStickerButton.setText("Sticker zur\u00fccksetzen");
		resetStickerButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(final SelectionEvent e) {								
				try{				
					IRunnableWithProgress op = new IRunnableWithProgress() {		
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException{					
							Sticker sticker = StickerUtil.getMandantSticker(userCfg);							
							if(sticker != null) {								
								Query<LocalMcInsurant> qbe = new Query<>(LocalMcInsurant.class);
								List<LocalMcInsurant> insurants = qbe.execute();
								monitor.beginTask("Sticker zur\u00fccksetzen", insurants.size());								
								for(LocalMcInsurant insurant : insurants){
									if(McTester.testIsMcForMandant(insurant, mandant)) {
										// Only patients of matching insurant rows lose the
										// sticker. Patients who received it some other way keep
										// it.
										insurant.getPatient().removeSticker(sticker);
									}
									monitor.worked(1);
								}								
								monitor.done();
							}
						}
					};					
					new ProgressMonitorDialog(getShell()).run(true, false, op);
				}catch(InvocationTargetException invocationEx){
					invocationEx.printStackTrace(System.err);
					StatusManager.getManager().handle(new ElexisStatus(ElexisStatus.ERROR, "at.wellavo.medelexis.blueevidence",
						1, "Sticker zur\u00fccksetzen.", invocationEx.getCause(), StatusManager.SHOW));
				}catch(InterruptedException interruptEx){
					interruptEx.printStackTrace(System.err);
				}						
			}
		});		
	}
}
