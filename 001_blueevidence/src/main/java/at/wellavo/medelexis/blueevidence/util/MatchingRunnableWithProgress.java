/*
 * Matches every patient via MatchingUtil in one pass for a progress dialog. It keeps no resume
 * position and ignores the returned status, so ZSR warnings are not shown.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.ui.Messages;

import ch.elexis.data.Patient;
import ch.elexis.data.Query;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class MatchingRunnableWithProgress implements IRunnableWithProgress {
	
	private IMultiMatchResolver resolver;
	private long delay;
	
	public MatchingRunnableWithProgress(IMultiMatchResolver resolver, long delay){
		this.resolver = resolver;
		this.delay = delay;
	}
	
	public void run(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException{
		Query<Patient> query = new Query<Patient>(Patient.class);
		List<Patient> patients = query.execute();
		
		monitor.beginTask(Messages.MatchingRunnableWithProgress_TaskName, patients.size());
		
		for(Patient patient : patients) {
			monitor.subTask(Messages.MatchingRunnableWithProgress_LabelPatient + patient.getLabel());
			
			MatchingUtil.matchPatient(patient, resolver);
			
			// An interruption here ends the run by passing InterruptedException to the caller.
			Thread.sleep(delay);
		}
	}
}
