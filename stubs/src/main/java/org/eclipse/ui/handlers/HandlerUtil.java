// Stand-in for the workbench handler helper org.eclipse.ui.handlers.HandlerUtil: reads the shell
// and window from the evaluation context the host put into the ExecutionEvent.
package org.eclipse.ui.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class HandlerUtil {
	public static final String ACTIVE_SHELL = "activeShell";
	public static final String ACTIVE_WORKBENCH_WINDOW = "activeWorkbenchWindow";

	private static Object variable(ExecutionEvent event, String name){
		Object context = event.getApplicationContext();
		return context instanceof IEvaluationContext ? ((IEvaluationContext) context).getVariable(name) : null;
	}

	public static Shell getActiveShell(ExecutionEvent event){
		// A value that is not a Shell throws ClassCastException here, where Eclipse returns null.
		return (Shell) variable(event, ACTIVE_SHELL);
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow(ExecutionEvent event){
		return (IWorkbenchWindow) variable(event, ACTIVE_WORKBENCH_WINDOW);
	}
}
