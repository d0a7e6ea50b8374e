/*
 * Builds a preference page, stored in the global settings, that edits the server, proxy and
 * provider-selection values and starts or cancels a background patient matching job. The start
 * button looks up a running MatchingJob through the job manager. If one exists, it offers to
 * cancel it. Otherwise it creates a new job and, when earlier run data exists, asks whether to
 * resume or start from scratch. A status label shows either the progress or the last run, and it
 * is refreshed once when the page is built and again after every button click. init writes
 * defaults for keys that have no stored value, and the custom editors for auto-update, per-mandant
 * stickers and ExMc stickers each span both grid columns.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;
import at.wellavo.medelexis.blueevidence.util.MatchingJob;
import at.wellavo.medelexis.blueevidence.util.UserMultiMatchResolver;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.ui.UiDesk;
import ch.elexis.core.ui.preferences.SettingsPreferenceStore;
import ch.elexis.data.Mandant;
import ch.elexis.data.Patient;
import ch.elexis.data.Query;

import java.util.List;

import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences for the BlueEvidence Service
 * 
 */
public class Preferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Reference to the text label that is updated with the progress text.
	 */
	private Label lblRunInfo;
	
	/**
	 * GRID mode puts each field editor's label and control in two columns, which is why separators
	 * and custom editors below use a horizontal span of 2.
	 */
	public Preferences(){
		super(FieldEditorPreferencePage.GRID);
		// Values are read and written through the same CoreHub.globalCfg keys that init seeds with
		// defaults.
		setPreferenceStore(new SettingsPreferenceStore(CoreHub.globalCfg));
		setDescription(Messages.Preferences_Description);
	}
	
	@Override
	protected void createFieldEditors(){
		// In GRID mode this is the single composite the field editors also use, so plain SWT
		// widgets added here appear in sequence between the fields.
		final Composite parent = getFieldEditorParent();
		addField(new StringFieldEditor(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS,
			Messages.Preferences_BEServerAddress, getFieldEditorParent()));
		
		addField(new StringFieldEditor(BlueEvidenceConstants.CFG_BE_PROXY_HOST,
			Messages.Preferences_BEProxyHost, getFieldEditorParent()));
		addField(new StringFieldEditor(BlueEvidenceConstants.CFG_BE_PROXY_PORT,
			Messages.Preferences_BEProxyPort, getFieldEditorParent()));
					
		addField(new BooleanFieldEditor(BlueEvidenceConstants.CFG_BE_PROVIDER_SELECTION,
			Messages.Preferences_BEProviderSelection, getFieldEditorParent()));
		
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The label fills the first grid column and startComposite the second, so the start
		// controls line up with the field editor inputs.
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(Messages.Preferences_BEMatchPatientData);
		
		Composite startComposite = new Composite(parent, SWT.NONE);
		// The inner two-column grid places the button and the run info label side by side.
		startComposite.setLayout(new GridLayout(2, false));
		startComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		Button btn = new Button(startComposite, SWT.PUSH);
		btn.setText(Messages.Preferences_BEMatchPatientDataStart);
		
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				// The button toggles behaviour: while a matching job is found, a click only offers
				// to cancel it.
				MatchingJob matchingJob = getRunningJob();
				if (matchingJob != null) {
					if (MessageDialog.openQuestion(Preferences.this.getShell(), Messages.Preferences_BE,
						Messages.Preferences_BE_CancelRunText)) {
						matchingJob.cancel();
					}
				} else {
					// The new job is only scheduled if the user confirms one of the dialogs below;
					// otherwise it is dropped.
					matchingJob = new MatchingJob(
						new UserMultiMatchResolver(), 10L);
					
					// Run data index 0 is the stored patient number of the latest run, and
					// updateRunInfo loads a patient with it. An empty value means no earlier run
					// is recorded, so only a plain yes/no start is offered.
					String patientNr = MatchingJob.getLatestRunData(0);
					if (patientNr.isEmpty()) {
						if (MessageDialog.openQuestion(Preferences.this.getShell(), Messages.Preferences_BE,
							Messages.Preferences_BE_RunText)) {
							matchingJob.schedule();
						}
					} else {
						// Buttons map to return codes 0 (resume from patient), 1 (from scratch)
						// and 2 (cancel), and button 2 is the default.
						MessageDialog msd = new MessageDialog(Preferences.this.getShell(), Messages.Preferences_BE, null,
							Messages.Preferences_BE_RunOptionText, MessageDialog.QUESTION_WITH_CANCEL, new String[] {
								Messages.Preferences_BE_RunFromPatient, Messages.Preferences_BE_RunFromScratch,
								Messages.Preferences_BE_Cancel},
							2);
						
						int ret = msd.open();
						// A return of 0 schedules the job unchanged, and 1 calls reset(false)
						// before scheduling. 2 or any other value leaves the job unscheduled.
						if (ret == 0 || ret == 1) {
							if (ret == 1) {
								matchingJob.reset(false);
							}
							matchingJob.schedule();
						}
					}
				}
				// Runs on every path so the label reflects a job that was just scheduled,
				// cancelled or left alone.
				updateRunInfo();
			}
		});
		
		// The label is created before the first updateRunInfo call, and that method does nothing
		// while lblRunInfo is still null.
		lblRunInfo = new Label(startComposite, SWT.NONE);
		lblRunInfo.setText("");
		updateRunInfo();
		
		addField(new BooleanFieldEditor(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_AUTO,
			Messages.Preferences_BE_AutoSync, getFieldEditorParent()));
		
		AutoUpdatePreferenceEditor autoUpdatePreference = new AutoUpdatePreferenceEditor(parent, SWT.NONE);
		autoUpdatePreference.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		
		separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		addField(new BooleanFieldEditor(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER_AUTO,
			Messages.Preferences_BE_MandatorSticker, getFieldEditorParent()));
		
		// Adds one sticker editor row per mandant returned by an unconditional query, so the page
		// grows with the number of mandants, and an empty result adds no rows.
		Query<Mandant> qbe = new Query<Mandant>(Mandant.class);
		List<Mandant> mandants = qbe.execute();
		for (Mandant mandant : mandants) {
			MandantStickerPreferenceEditor stickerPreference =
				new MandantStickerPreferenceEditor(mandant, parent, SWT.NONE);
			stickerPreference.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		}
		
		separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		addField(new BooleanFieldEditor(BlueEvidenceConstants.CFG_BE_EXMC_STICKER_AUTO,
			Messages.Preferences_BE_AutoSyncInativePatient, getFieldEditorParent()));
		ExMcStickerPreferenceEditor exmcPreference = new ExMcStickerPreferenceEditor(parent, SWT.NONE);
		exmcPreference.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		
	}
	
	/**
	 * Update the label that displays the progress text for the matching job.
	 */
	private void updateRunInfo(){
		// Guards against a call before createFieldEditors has built the label.
		if (lblRunInfo != null) {
			MatchingJob matchingJob = getRunningJob();
			String patientNr = MatchingJob.getLatestRunData(0);
			String text = null;
			// Text is only built when the stored number resolves to a patient with an id,
			// producing for example "'<patient label>' (<run data 1>)". An empty or unknown number
			// leaves text null.
			Patient patient = Patient.loadByPatientID(patientNr);
			if (patient != null && patient.getId() != null) {
				text = "'" + patient.getLabel(true) + "' (" + MatchingJob.getLatestRunData(1) + ")";
			}
			// A found job that is not cancelled shows green progress text, or the started message
			// before any patient is recorded. Otherwise the label shows the last run in red, or
			// nothing.
			if (matchingJob != null && !matchingJob.isCanceledJob()) {
				lblRunInfo.setForeground(UiDesk.getColor("dunkelgruen"));
				if (text != null) {
					lblRunInfo.setText(Messages.Preferences_BE_A_MonitorText + text);
				} else {
					lblRunInfo.setText(Messages.Preferences_BE_Started);
				}
			} else {
				lblRunInfo.setForeground(UiDesk.getColor("rot"));
				if (text != null) {
					lblRunInfo.setText(Messages.Preferences_BE_LastRun + text);
				} else {
					lblRunInfo.setText("");
				}
			}
			// Re-layout is needed so the parent gives the label room for text whose length has
			// changed.
			lblRunInfo.getParent().layout(true);
		}
	}
	
	/**
	 * Find the currently running job.
	 * 
	 * @return The matchingJob, if such a job is found. null otherwise.
	 */
	private MatchingJob getRunningJob(){
		IJobManager jobManager = Job.getJobManager();
		// Searches jobs by the family named after the MatchingJob class.
		Job[] build = jobManager.find(MatchingJob.class.getName());
		// Only an exact single match counts, so zero jobs or two or more jobs both yield null.
		if (build.length == 1) {
			Job runningJob = build[0];
			if (runningJob instanceof MatchingJob) {
				return (MatchingJob) runningJob;
			}
		}
		return null;
	}
	
	/**
	 * Each key is read with a null default, and a default is written only when nothing is stored,
	 * so existing user settings are never overwritten. The three automatic flags default to false.
	 */
	public void init(IWorkbench workbench){
		String initialvalue =
			CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_PROXY_HOST, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_PROXY_HOST,
				BlueEvidenceConstants.DEFAULT_BE_PROXY_HOST);
		}
		initialvalue = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_PROXY_PORT, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_PROXY_PORT,
				BlueEvidenceConstants.DEFAULT_BE_PROXY_PORT);
		}
		initialvalue = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS,
				BlueEvidenceConstants.DEFAULT_BE_SERVER_ADDRESS);
		}
		initialvalue = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_PROVIDER_SELECTION, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_PROVIDER_SELECTION,
				BlueEvidenceConstants.DEFAULT_BE_PROVIDER_SELECTION.booleanValue());
		}
		initialvalue = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER_AUTO, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER_AUTO,
				false);
		}
		initialvalue = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_EXMC_STICKER_AUTO, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_EXMC_STICKER_AUTO,
				false);
		}
		initialvalue =
			CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_AUTO, null);
		if (initialvalue == null) {
			CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_AUTO,
				false);
		}
	}
	
	@Override
	public boolean performOk(){
		return super.performOk();
	}
}
