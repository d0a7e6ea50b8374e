// Stand-in for the workbench command service org.eclipse.ui.handlers.IHandlerService.
package org.eclipse.ui.handlers;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Event;

public interface IHandlerService {
	/** Runs the handler registered for the command. */
	Object executeCommand(String commandId, Event trigger)
		throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException;
}
