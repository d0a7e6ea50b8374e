// Stand-in for the host's exception helper ch.rgw.tools.ExHandler: logs the exception.
package ch.rgw.tools;

import org.slf4j.LoggerFactory;

public class ExHandler {
	public static void handle(Throwable t){
		LoggerFactory.getLogger(ExHandler.class).error(t.getMessage(), t);
	}
}
