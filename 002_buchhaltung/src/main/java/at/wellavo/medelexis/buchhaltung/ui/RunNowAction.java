/*
 * Context-menu action that calls run() on each selected export configuration.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportConfig;

import ch.elexis.core.ui.icons.Images;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

public class RunNowAction extends Action implements IAction {

	private TableViewer viewer;

	public RunNowAction(TableViewer viewer){
		this.viewer = viewer;
	}

	@Override
	public ImageDescriptor getImageDescriptor(){
		return Images.IMG_TICK.getImageDescriptor();
	}

	@Override
	public String getText(){
		return "jetzt ausf\u00fchren";
	}

	@Override
	public void run(){
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection != null && !selection.isEmpty()) {
			List<AutomaticExportConfig> list = selection.toList();
			// Configurations run one after another in selection order, directly in the thread that
			// invokes the action. An empty selection does nothing, and the table is not reloaded
			// afterwards.
			for (AutomaticExportConfig automaticExportConfig : list) {
				automaticExportConfig.run();
			}
		}
	}
}
