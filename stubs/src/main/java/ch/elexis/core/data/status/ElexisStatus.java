// Stand-in for the host's status ch.elexis.core.data.status.ElexisStatus: a Status with the
// StatusManager style (LOG, SHOW, ...) it should be handled with.
package ch.elexis.core.data.status;

import org.eclipse.core.runtime.Status;

public class ElexisStatus extends Status {
	private final int style;

	public ElexisStatus(int severity, String pluginId, int code, String message, Throwable exception,
		int style){
		super(severity, pluginId, code, message, exception);
		this.style = style;
	}

	public ElexisStatus(int severity, String pluginId, int code, String message, int style){
		this(severity, pluginId, code, message, null, style);
	}

	public ElexisStatus(int severity, String pluginId, int code, String message, Throwable exception){
		this(severity, pluginId, code, message, exception, 1);
	}

	public int getStyle(){
		return style;
	}
}
