/*
 * At workbench start, when automatic patient matching is enabled, makes sure a next run time is
 * stored and starts a thread that checks it every five minutes. Once that time has passed, the
 * thread schedules a MatchingJob with the user resolver and a 10 ms delay, then stores the next
 * weekly time from getNextTimeStamp.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;

import ch.elexis.core.data.activator.CoreHub;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {
	public void earlyStartup(){
		boolean isPatientsAuto =
			CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_AUTO, false);
		
		if(isPatientsAuto) {
			String timestampStr =
				CoreHub.localCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_NEXT_TIME,
					"-1");
			long timestamp = Long.parseLong(timestampStr);
			if(timestamp == -1) {
				timestamp = getNextTimeStamp();
				CoreHub.localCfg.set(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_NEXT_TIME,
					Long.toString(timestamp));
			}
			CoreHub.localCfg.flush();
			
			PatientAutoUpdater updater = new PatientAutoUpdater();
			updater.start();
		}
	}
	
	/**
	 * The day uses Calendar constants, where 1 is Sunday. For example, with day 2 and hour 3 on a
	 * Wednesday at 10:00, the date moves to Monday of the current week at 03:00; that is already
	 * past, so one week is added, giving next Monday at 03:00.
	 */
	public static long getNextTimeStamp(){
		int dayOfWeekIndex =
			CoreHub.localCfg.get(
				BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_DAYOFWEEK, 1);
		int hourIndex =
			CoreHub.localCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_HOUR, 0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeekIndex);
		calendar.set(Calendar.HOUR_OF_DAY, hourIndex);
		calendar.set(Calendar.MINUTE, 0);
		
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		if(calendar.before(nowCalendar)) {
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		}
		
		return calendar.getTime().getTime();
	}
	
	private static class PatientAutoUpdater extends Thread {
		@Override
		public void run(){
			while(true) {
				String timestampStr =
					CoreHub.localCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_NEXT_TIME,
						"-1");
				long timestamp = Long.parseLong(timestampStr);
				if(timestamp != -1) {
					long currentTimeStamp = new Date().getTime();
					if(currentTimeStamp > timestamp) {
						MatchingJob job = new MatchingJob(new UserMultiMatchResolver(), 10);
						job.schedule();
						
						timestamp = getNextTimeStamp();
						CoreHub.localCfg.set(
							BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_NEXT_TIME,
							Long.toString(timestamp));
					}
				}
				
				// Interruptions are ignored, and the loop never exits.
				try {
					sleep(1000 * 60 * 5);
				} catch(InterruptedException e) {}
			}
		}
	}
}
