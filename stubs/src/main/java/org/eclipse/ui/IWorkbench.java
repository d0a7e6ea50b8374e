// Stand-in for the workbench interface org.eclipse.ui.IWorkbench.
package org.eclipse.ui;

public interface IWorkbench {
	IWorkbenchWindow getActiveWorkbenchWindow();
}
