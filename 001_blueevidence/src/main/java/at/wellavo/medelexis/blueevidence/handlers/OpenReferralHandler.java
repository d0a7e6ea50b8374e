/*
 * Opens the referral page for the selected patient's Mc insurant in the browser and can let the
 * user pick a provider first. The dialog appears only if provider selection is enabled in
 * configuration (default true) and ProvidersUtil returns at least one provider. If the user picks
 * a provider, its zsr is appended to the referral path.
 */
package at.wellavo.medelexis.blueevidence.handlers;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;
import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;
import at.wellavo.medelexis.blueevidence.model.McProvider;
import at.wellavo.medelexis.blueevidence.ui.McProviderSelectionDialog;
import at.wellavo.medelexis.blueevidence.util.ProvidersUtil;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Patient;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;

public class OpenReferralHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Patient patient = (Patient) ElexisEventDispatcher.getSelected(Patient.class);
		if(patient != null){
			LocalMcInsurant mcinsurant = LocalMcInsurant.getLocalMcInsurant(patient);
			
			McProvider selectedProvider = null;
			Boolean providerSelection = CoreHub.globalCfg.get(
					BlueEvidenceConstants.CFG_BE_PROVIDER_SELECTION,
					BlueEvidenceConstants.DEFAULT_BE_PROVIDER_SELECTION);
			if(providerSelection){
				List<McProvider> availProviders = ProvidersUtil.getProvidersAll();
				// An empty provider list skips the dialog, and cancelling the dialog leaves
				// selectedProvider null. Both cases lead to the plain referral URL.
				if(!availProviders.isEmpty()){
					McProviderSelectionDialog dialog = 
							new McProviderSelectionDialog(availProviders, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					if (dialog.open() == Dialog.OK) {
						selectedProvider = dialog.getSelected();
					}
				}
			}
			// For href H and provider zsr Z, the URL is H + "/referral/" + Z; otherwise it is H +
			// "/referral".
			if(selectedProvider != null){
				// open selected provider
				Program.launch(mcinsurant.getHref() + "/referral/" + selectedProvider.zsr);
			}else {
				// let user decide in browser
				Program.launch(mcinsurant.getHref() + "/referral");
			}
		}
				
		return null;
	}

}
