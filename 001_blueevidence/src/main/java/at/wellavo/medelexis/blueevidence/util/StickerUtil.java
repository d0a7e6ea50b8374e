/*
 * Finds stickers whose ids are kept in settings: a mandant sticker in that user's USERCONFIG rows,
 * and an ExMc sticker in global configuration. Each lookup returns null when no id is stored or
 * when the stored id names no existing sticker.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Kontakt;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Sticker;
import ch.rgw.io.SqlSettings;

public class StickerUtil {
	
	public static Sticker getMandantSticker(Kontakt mandant){
		// Settings read Param/Value pairs from the USERCONFIG rows whose UserID equals the
		// mandant's wrapped id.
		SqlSettings userCfg =
			new SqlSettings(PersistentObject.getConnection(),
				"USERCONFIG", "Param", "Value", "UserID="
					+ mandant.getWrappedId());
		Sticker sticker = null;
		String stickerId =
			userCfg.get(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER, "");
		
		if (!stickerId.isEmpty()) {
			sticker = Sticker.load(stickerId);
			// A stale id still loads an object, so exists() turns it into null.
			if (!sticker.exists()) {
				sticker = null;
			}
		}
		return sticker;
	}

	public static Sticker getMandantSticker(SqlSettings userCfg){
		Sticker sticker = null;
		String stickerId =
			userCfg.get(BlueEvidenceConstants.CFG_BE_MANDANT_STICKER, "");
		if (!stickerId.isEmpty()) {
			sticker = Sticker.load(stickerId);
			if (!sticker.exists()) {
				sticker = null;
			}
		}
		return sticker;
	}

	public static Sticker getExMcSticker() {
		Sticker sticker = null;
		String stickerId =
			CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_EXMC_STICKER, "");
		
		if (!stickerId.isEmpty()) {
			sticker = Sticker.load(stickerId);
			if (!sticker.exists()) {
				sticker = null;
			}
		}
		return sticker;
	}
}
