/*
 * A timer task that, on each tick, runs every export config scheduled for today at most once that
 * day, and only while the local automatic-export switch is on.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import ch.elexis.core.data.activator.CoreHub;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Runs the export configs due today, each once a day, while this instance is enabled (the check
 * box of PreferencePage).
 */
public class AutomaticExportTask extends TimerTask {
	
	/**
	 * Held in memory only, so a new task instance does not know which configs already ran today
	 * and runs them again.
	 */
	private Map<AutomaticExportConfig, LocalDate> lastRun = new HashMap<AutomaticExportConfig, LocalDate>();
	
	@Override
	public void run(){
		if (!CoreHub.localCfg.get("at.wellavo.medelexis.buchhaltung/automaticexport/run", false)) {
			return;
		}
		LocalDate today = LocalDate.now();
		for (AutomaticExportConfig config : AutomaticExportConfig.getConfigsOfDay(today)) {
			if (!today.equals(lastRun.get(config))) {
				lastRun.put(config, today);
				config.run();
			}
		}
	}
}
