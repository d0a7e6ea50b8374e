/*
 * Checks how stickers are read from configuration in the example practice: mandant m1 yields the
 * sticker labelled Managed Care, and m2 yields none.
 */
package at.wellavo.medelexis.blueevidence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.blueevidence.Practice;
import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Mandant;

class StickerUtilTest {

	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	@Test
	void mandantStickerFromThatMandantsConfig(){
		assertEquals("Managed Care", StickerUtil.getMandantSticker(Mandant.load("m1")).getLabel());
		assertNull(StickerUtil.getMandantSticker(Mandant.load("m2")));
		// A stored exmc sticker name that matches no sticker gives null rather than an error.
		CoreHub.globalCfg.set("at.wellavo.medelexis.blueevidence/exmc.sticker", "gone");
		assertNull(StickerUtil.getExMcSticker());
	}
}
