// Stand-in for the workbench entry point org.eclipse.ui.PlatformUI: the workbench the host opened.
package org.eclipse.ui;

public final class PlatformUI {
	private static IWorkbench workbench;

	public static IWorkbench getWorkbench(){
		// Gives null until setWorkbench is called, unlike Eclipse, which throws
		// IllegalStateException.
		return workbench;
	}

	/** The host's part: makes the opened workbench the one getWorkbench() gives. */
	public static void setWorkbench(IWorkbench opened){
		workbench = opened;
	}
}
