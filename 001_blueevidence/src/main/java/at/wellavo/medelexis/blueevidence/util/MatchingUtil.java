/*
 * Synchronises one patient's locally stored insurant record with the insurants the remote service
 * returns, adding or removing stickers along the way. matchPatient wraps its work in initProxy and
 * deInitProxy, fetches the candidates, and then deletes, updates or creates the LocalMcInsurant
 * depending on how many came back. The helpers pair local and remote records by id and find the
 * mandant whose ZSR equals an insurant's ZSR. The returned status is OK unless the active
 * mandant's ZSR differs from the insurant's, which yields a WARNING that MatchingJob turns into a
 * dialog.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;
import at.wellavo.medelexis.blueevidence.BlueEvidenceService;
import at.wellavo.medelexis.blueevidence.commands.McTester;
import at.wellavo.medelexis.blueevidence.insurants.InsurantsClient;
import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;
import at.wellavo.medelexis.blueevidence.model.McInsurant;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Mandant;
import ch.elexis.data.Patient;
import ch.elexis.data.Query;
import ch.elexis.data.Sticker;

import java.util.List;

import javax.ws.rs.WebApplicationException;

import org.eclipse.core.runtime.IStatus;

public class MatchingUtil {
	
	public static IStatus matchPatient(Patient patient, IMultiMatchResolver resolver){
		IStatus status = ElexisStatus.OK_STATUS;
		
		BlueEvidenceService.initProxy();
		
		boolean autoMandantMcSticker =
			CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER_AUTO, false);
		boolean autoExMcSticker =
			CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_EXMC_STICKER_AUTO, false);
		
		try {
			InsurantsClient client = new InsurantsClient();
			LocalMcInsurant localInsurant = LocalMcInsurant.getLocalMcInsurant(patient);
			List<McInsurant> insurants = client.getInsurantsForPatient(patient);
			
			McInsurant mcInsurant = null;
			// With no remote match, any existing local record is dropped. The ex-MC sticker is
			// added when configured, and the sticker of the mandant with the insurant's ZSR is
			// removed.
			if(insurants.isEmpty()) {
				if(localInsurant != null) {
					// no multicare insurant anymore
					if(autoExMcSticker) {
						Sticker sticker = StickerUtil.getExMcSticker();
						if(sticker != null) {
							patient.addSticker(sticker);
						}
					}
					Mandant mandant = getMandantForMc(localInsurant);
					if(mandant != null) {
						Sticker sticker = StickerUtil.getMandantSticker(mandant);
						if(sticker != null) {
							patient.removeSticker(sticker);
						}
					}
					localInsurant.delete();
				}
			} else if(insurants.size() > 1) {
				// With several candidates and an existing record, only the candidate with the same
				// id updates it. mcInsurant stays null, so the creation step and ZSR check below
				// are skipped.
				if(localInsurant != null) {
					McInsurant matchingInsurant = getMatchingMcInsurant(insurants, localInsurant);
					if(matchingInsurant != null) {
						localInsurant.updateData(matchingInsurant);
					}
				} else {
					mcInsurant = resolver.resolve(patient, insurants);
				}
			} else {
				mcInsurant = insurants.get(0);
			}
			
			if(mcInsurant != null) {
				if(localInsurant == null) {
					localInsurant = new LocalMcInsurant(patient, mcInsurant);
					if(autoMandantMcSticker) {
						Mandant mandant = getMandantForMc(localInsurant);
						if(mandant != null) {
							Sticker sticker = StickerUtil.getMandantSticker(mandant);
							if(sticker != null) {
								patient.addSticker(sticker);
							}
						}
					}
				} else {
					localInsurant.updateData(mcInsurant);
				}
				
				// check mandant id
				String mandantZSR = CoreHub.actMandant.getXid(McTester.DOMAIN_KSK);
				if(mandantZSR != null && localInsurant != null && localInsurant.getZsr() != null) {
					// Separators are removed from the mandant's value only, so "12.345-6 " becomes
					// "123456". The insurant's ZSR is just trimmed before the case-insensitive
					// compare.
					mandantZSR = mandantZSR.replaceAll("[\\s\\.\\-]", "").trim();
					if(!localInsurant.getZsr().trim().equalsIgnoreCase(mandantZSR)) {
						status = new ElexisStatus(IStatus.WARNING,
							"at.wellavo.medelexis.blueevidence", 1,
							"Wrong ZSR.", 3);
					}
				}
			}
		} catch(WebApplicationException ie) {
			// Service errors are handed to the service's handler, and the returned status stays
			// OK.
			BlueEvidenceService.handleWebApplicationException(ie);
		} finally {
			BlueEvidenceService.deInitProxy();
		}
		return status;
	}
	
	public static LocalMcInsurant getMatchingLocalMcInsurant(List<LocalMcInsurant> locals,
		McInsurant insurant){
		for(LocalMcInsurant localMcInsurant : locals) {
			if(localMcInsurant.getMcId().equals(insurant.id)) {
				return localMcInsurant;
			}
		}
		return null;
	}
	
	public static McInsurant getMatchingMcInsurant(List<McInsurant> insurants,
		LocalMcInsurant insurant){
		for(McInsurant mcInsurant : insurants) {
			if(mcInsurant.id.equals(insurant.getMcId())) {
				return mcInsurant;
			}
		}
		return null;
	}
	
	/**
	 * Loads all mandants and returns the first whose normalised KSK id equals the insurant's ZSR,
	 * or null if there is none.
	 */
	public static Mandant getMandantForMc(LocalMcInsurant insurant){
		Query<Mandant> qbe = new Query<Mandant>(Mandant.class);
		List<Mandant> mandants = qbe.execute();
		for(Mandant mandant : mandants) {
			String mandantZSR = mandant.getXid(McTester.DOMAIN_KSK);
			if(mandantZSR != null) {
				mandantZSR = mandantZSR.replaceAll("[\\s\\.\\-]", "").trim();
				if(insurant.getZsr().trim().equalsIgnoreCase(mandantZSR)) {
					return mandant;
				}
			}
		}
		return null;
	}
}
