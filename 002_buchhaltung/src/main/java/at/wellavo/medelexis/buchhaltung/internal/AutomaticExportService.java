package at.wellavo.medelexis.buchhaltung.internal;

import java.util.Timer;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

// periodically schedules the task that runs the due automatic export configs
@Component
public class AutomaticExportService {
	/**
	 * Daemon thread, so it does not keep the JVM alive.
	 */
	private Timer timer = new Timer(true);
	
	@Activate
	public void activate() {
		// First check after 30 seconds, then every 30 seconds.
		timer.schedule(new AutomaticExportTask(), 30000, 30000);
	}
	
	@Deactivate
	public void deactivate(){
		timer.cancel();
	}
}
