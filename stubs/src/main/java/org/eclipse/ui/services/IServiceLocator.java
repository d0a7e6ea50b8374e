// Stand-in for the workbench service lookup org.eclipse.ui.services.IServiceLocator.
package org.eclipse.ui.services;

public interface IServiceLocator {
	<T> T getService(Class<T> api);
}
