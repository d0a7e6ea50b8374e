/*
 * Tests that the adjuster writes vat_scale from the VAT flags of a billed item's article or
 * service, using the rates configured in the example practice.
 */
package at.wellavo.medelexis.vat_ch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.EnumSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.vat_ch.Practice;
import at.wellavo.medelexis.vat_ch.persistence.ObjVatInfo;
import at.wellavo.medelexis.vat_ch.ui.VatVerrechnetAdjuster;
import ch.elexis.core.data.interfaces.IVerrechenbar.VatInfo;
import ch.elexis.data.Artikel;
import ch.elexis.data.Eigenleistung;
import ch.elexis.data.Verrechnet;

class VatVerrechnetAdjusterTest {

	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	@Test
	void flagsGiveTheRates(){
		VatVerrechnetAdjuster adjuster = new VatVerrechnetAdjuster();
		Verrechnet consultation = Verrechnet.load("v1");
		adjuster.adjust(consultation);
		// No flags are stored for v1, so the detail stays unset.
		assertNull(consultation.getDetail("vat_scale"));

		// Creating the ObjVatInfo stores the medicament flag for article a1, which v2 bills.
		new ObjVatInfo(Artikel.load("a1"), EnumSet.of(VatInfo.VAT_CH_ISMEDICAMENT));
		Verrechnet medicament = Verrechnet.load("v2");
		adjuster.adjust(medicament);
		// 2.6 is the reduced rate configured in the example practice.
		assertEquals("2.6", medicament.getDetail("vat_scale"));

		ObjVatInfo service = new ObjVatInfo(Eigenleistung.load("e1"), EnumSet.of(VatInfo.VAT_CH_ISTREATMENT));
		Verrechnet treatment = Verrechnet.load("v4");
		adjuster.adjust(treatment);
		assertEquals("0.0", treatment.getDetail("vat_scale"));
		// A change to the flags of the same record is seen by the next adjust, which then writes
		// the normal rate 8.1.
		service.setVatInfo(EnumSet.of(VatInfo.VAT_CH_NOTTREATMENT));
		adjuster.adjust(treatment);
		assertEquals("8.1", treatment.getDetail("vat_scale"));
	}
}
