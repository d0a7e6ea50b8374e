// Stand-in for the workbench startup hook org.eclipse.ui.IStartup (extension point org.eclipse.ui.startup).
package org.eclipse.ui;

public interface IStartup {
	void earlyStartup();
}
