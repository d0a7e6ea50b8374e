/*
 * Adds a new automatic export config: opens the edit dialog on a blank config and, on OK, appends
 * the edited config to the stored list of all configs.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportConfig;

import ch.elexis.core.ui.icons.Images;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;

public class AddConfigAction extends Action implements IAction{

	private StructuredViewer viewer;

	public AddConfigAction(StructuredViewer viewer){
		this.viewer = viewer;
	}

	@Override
	public ImageDescriptor getImageDescriptor(){
		return Images.IMG_NEW.getImageDescriptor();
	}

	@Override
	public void run(){
		AutomaticExportConfig newConfig =
			new AutomaticExportConfig("", null, null);

		EditAutomaticExportConfigDialog dialog =
			new EditAutomaticExportConfigDialog(
				Display.getDefault().getActiveShell());

		// create() builds the dialog area and its form, which setElement needs; open() then shows
		// the dialog that is already built.
		dialog.create();
		dialog.setElement(newConfig);

		if (dialog.open() == Dialog.OK) {
			List<AutomaticExportConfig> existingConfigs =
				AutomaticExportConfig.getAllExportConfigs();
			existingConfigs.add(dialog.getElement());
			AutomaticExportConfig.setExportConfigs(existingConfigs);
		}
		// The viewer is reloaded from the stored list after Cancel as well.
		viewer.setInput(AutomaticExportConfig.getAllExportConfigs());
	}

}
