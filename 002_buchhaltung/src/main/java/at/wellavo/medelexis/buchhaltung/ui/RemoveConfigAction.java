/*
 * Toolbar and context-menu action that deletes the selected export configurations and reloads the
 * viewer's table.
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

public class RemoveConfigAction extends Action implements IAction {

	private TableViewer viewer;

	public RemoveConfigAction(TableViewer viewer){
		this.viewer = viewer;
	}

	@Override
	public ImageDescriptor getImageDescriptor(){
		return Images.IMG_DELETE.getImageDescriptor();
	}

	@Override
	public String getText(){
		return "entfernen";
	}

	@Override
	public void run(){
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection != null && !selection.isEmpty()) {
			// All selected rows are removed in one pass, and entries not found by equals are
			// skipped without error. The shortened list goes to setExportConfigs before the table
			// is reloaded. An empty selection does nothing.
			List<AutomaticExportConfig> list = selection.toList();
			List<AutomaticExportConfig> existing = AutomaticExportConfig.getAllExportConfigs();
			for (AutomaticExportConfig automaticExportConfig : list) {
				existing.remove(automaticExportConfig);
			}
			AutomaticExportConfig.setExportConfigs(existing);
			viewer.setInput(AutomaticExportConfig.getAllExportConfigs());
		}
	}
}
