/*
 * Tests the lookup order of VatUtil against the example practice: the global rate applies until
 * the mandant has its own rate, a consultation of another mandant keeps the global rate, and an
 * unset key gives empty text.
 */
package at.wellavo.medelexis.vat_ch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.vat_ch.Practice;
import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Mandant;
import ch.elexis.data.PersistentObject;
import ch.rgw.io.SqlSettings;

class VatUtilTest {

	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	@Test
	void mandantsRateBeforeTheGlobalOne(){
		Konsultation kons = Konsultation.load("k1");
		assertEquals("8.1", VatUtil.getValueFromConfig("at.wellavo.medelexis.vat_ch/NormalValue", kons));
		// Writes a rate directly into USERCONFIG for m1, the mandant of k1, which then takes
		// precedence over the global 8.1.
		new SqlSettings(PersistentObject.getConnection(), "USERCONFIG", "Param", "Value",
			"UserID=" + Mandant.load("m1").getWrappedId()).set("at.wellavo.medelexis.vat_ch/NormalValue", "7.7");
		assertEquals("7.7", VatUtil.getValueFromConfig("at.wellavo.medelexis.vat_ch/NormalValue", kons));
		// k3 is not affected by m1's setting, so it still gets the global 8.1.
		assertEquals("8.1", VatUtil.getValueFromConfig("at.wellavo.medelexis.vat_ch/NormalValue",
			Konsultation.load("k3")));
		// With the global value set to null and no value for the mandant, the lookup gives an
		// empty string, not null.
		CoreHub.globalCfg.set("at.wellavo.medelexis.vat_ch/ReducedValue", null);
		assertEquals("", VatUtil.getValueFromConfig("at.wellavo.medelexis.vat_ch/ReducedValue", kons));
	}
}
