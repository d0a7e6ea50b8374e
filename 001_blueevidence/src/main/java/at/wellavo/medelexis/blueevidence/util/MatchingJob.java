/*
 * A background job that walks through patients ordered by patient number, matches each against the
 * remote insurant data via MatchingUtil, and pauses for the configured delay between patients. Its
 * position is kept in the local config as "patientNr;timestamp", so a canceled or interrupted run
 * resumes from the last saved patient, and a completed run clears it. A ZSR mismatch warning is
 * shown at most once per run, and a completion message is posted to the UI thread at the end.
 * Cancellation is seen through both the progress monitor and the canceledJob flag, which
 * canceling() or reset() sets.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;
import at.wellavo.medelexis.blueevidence.ui.Messages;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Patient;
import ch.elexis.data.Query;
import ch.rgw.tools.TimeTool;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class MatchingJob extends Job {
	
	private IMultiMatchResolver resolver;
	private long delay;
	
	public static final String DATA_SEPERATOR = ";";
	
	private volatile boolean canceledJob;
	
	public MatchingJob(IMultiMatchResolver resolver, long delay){
		super(Messages.MatchingJob_Titel);
		this.resolver = resolver;
		this.delay = delay;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor){
		Query<Patient> query = new Query<Patient>(Patient.class);
		
		String latestPatientNr = getLatestRunData(0);
		// Uses >= so the last saved patient is matched again when a run resumes.
		query.add("PatientNr", ">=", latestPatientNr);
		query.orderBy(false, new String[] {
			"PatientNr"
		});
		
		List<Patient> patients = query.execute();
		
		monitor.beginTask(Messages.MatchingJob_Titel, patients.size());
		
		boolean warningShown = false;
		int counter = 0;
		
		for(final Patient patient : patients) {
			monitor.subTask(Messages.MatchingJob_LabelPatient + patient.getLabel());
			
			IStatus matchStatus = MatchingUtil.matchPatient(patient, resolver);
			if(matchStatus.getSeverity() == IStatus.WARNING && !warningShown) {
				// syncExec blocks the job until the dialog is closed.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run(){
						MessageDialog.openWarning(Display.getDefault().getActiveShell(),
							"Mandant ZSR / HIN Identität",
							"Die ZSR des Manadanten stimmt nicht mit der ZSR der empfangenen Daten überein. Bitte prüfen sie ob die HIN Identität zu dem Mandanten passt.");
					}
				});
				warningShown = true;
			}
			
			monitor.worked(1);
			
			try {
				Thread.sleep(delay);
			} catch(InterruptedException exception) {
				ElexisStatus status =
					new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.blueevidence",
						1, "Service delay got interrupted.", exception,
						3);
				StatusManager.getManager().handle(status);
			}
			
			// Checked before saving, so the number of a patient processed when the job was
			// canceled is not stored, and that patient is processed again on the next run.
			if(monitor.isCanceled() || canceledJob) {
				return Status.CANCEL_STATUS;
			}
			
			latestPatientNr = patient.get("PatientNr");
			counter++;
			// The position is set after every patient but flushed only on every 60th, for example
			// after patients 60 and 120.
			saveRun(latestPatientNr, (counter % 60 == 0));
		}
		monitor.done();
		
		latestPatientNr = "";
		saveRun(latestPatientNr, true);
		
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run(){
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					Messages.MatchingJob_SuccessInfoTitel,
					Messages.MatchingJob_SuccessInfoMessage);
			}
		});
		
		return Status.OK_STATUS;
	}
	
	private void saveRun(String patientNr, boolean flush){
		CoreHub.localCfg.set(BlueEvidenceConstants.CFG_RUN_LATEST_PATIENT_DATA, new StringBuilder()
			.append(patientNr).append(DATA_SEPERATOR).append(new TimeTool().toString(0)).toString());
		if(flush) {
			CoreHub.localCfg.flush();
		}
	}
	
	/**
	 * Get the latest values from the last run of the job
	 * 
	 * @param idx
	 *            index of the stored value
	 * @return the stored value at idx, or an empty string if there is none
	 */
	public static String getLatestRunData(int idx){
		String patientData =
			CoreHub.localCfg.get(BlueEvidenceConstants.CFG_RUN_LATEST_PATIENT_DATA, "");
		// For example, "1234;<time>" gives "1234" for idx 0. An unset value splits into a single
		// empty element, so every idx yields an empty string.
		String[] splits = patientData.split(DATA_SEPERATOR);
		if(splits.length > idx) {
			return splits[idx];
		}
		return "";
	}
	
	@Override
	public boolean belongsTo(Object family){
		// Matches only the class name string, so family lookups must pass
		// MatchingJob.class.getName().
		return MatchingJob.class.getName().equals(family);
	}
	
	@Override
	protected void canceling(){
		super.canceling();
		canceledJob = true;
	}
	
	/**
	 * Clears the saved position with an immediate flush. With cancel set to false it also clears
	 * the cancel flag.
	 */
	public void reset(boolean cancel){
		canceledJob = cancel;
		saveRun("", true);
		if(cancel) {
			cancel();
		}
	}
	
	public boolean isCanceledJob(){
		return this.canceledJob;
	}
}
