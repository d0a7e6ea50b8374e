// Stand-in for the workbench window interface org.eclipse.ui.IWorkbenchWindow.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.services.IServiceLocator;

public interface IWorkbenchWindow extends IServiceLocator {
	Shell getShell();
}
