// Stand-in for the workbench status handling org.eclipse.ui.statushandlers.StatusManager: logs
// each status, and shows an error dialog for one whose style asks to be shown.
package org.eclipse.ui.statushandlers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.LoggerFactory;

import ch.elexis.core.data.status.ElexisStatus;

public class StatusManager {
	public static final int LOG = 1;
	public static final int SHOW = 2;
	private static final StatusManager manager = new StatusManager();
	private final List<Consumer<IStatus>> listeners = new CopyOnWriteArrayList<>();

	public static StatusManager getManager(){
		return manager;
	}

	/** The host's part: lets a view (or a test) see each status handled. */
	public void addListener(Consumer<IStatus> listener){
		listeners.add(listener);
	}

	public void handle(IStatus status){
		// An ElexisStatus brings its own style here, unlike Eclipse, where this overload always
		// uses LOG.
		handle(status, status instanceof ElexisStatus ? ((ElexisStatus) status).getStyle() : LOG);
	}

	public void handle(IStatus status, int style){
		// Logged whatever the style; Eclipse logs only when the style has LOG.
		LoggerFactory.getLogger(status.getPlugin()).info("{}: {}", severity(status), status.getMessage(),
			status.getException());
		listeners.forEach(l -> l.accept(status));
		Display display = Display.getCurrent();
		if ((style & SHOW) != 0 && display != null && display.getActiveShell() != null) {
			ErrorDialog.openError(display.getActiveShell(), null, null, status);
		}
	}

	private static String severity(IStatus status){
		switch (status.getSeverity()) {
			case IStatus.ERROR:
				return "ERROR";
			case IStatus.WARNING:
				return "WARNING";
			default:
				return "INFO";
		}
	}
}
