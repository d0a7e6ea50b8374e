package at.wellavo.medelexis.vat_ch.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.vat_ch.Practice;
import ch.elexis.core.data.interfaces.IVerrechenbar.VatInfo;
import ch.elexis.data.Eigenleistung;

class ObjVatInfoTest {

	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	@Test
	void createFindAndChangeTheFlags(){
		Eigenleistung leistung = Eigenleistung.load("e1");
		assertTrue(ObjVatInfo.getObjVatInfo(leistung).isEmpty());
		new ObjVatInfo(leistung, EnumSet.of(VatInfo.VAT_CH_ISTREATMENT));
		ObjVatInfo info = ObjVatInfo.getObjVatInfo(leistung).get(0);
		assertEquals(EnumSet.of(VatInfo.VAT_CH_ISTREATMENT), info.getVatInfo());
		info.setVatInfo(EnumSet.of(VatInfo.VAT_CH_NOTTREATMENT, VatInfo.VAT_CH_NOTMEDICAMENT));
		assertEquals(EnumSet.of(VatInfo.VAT_CH_NOTTREATMENT, VatInfo.VAT_CH_NOTMEDICAMENT),
			ObjVatInfo.getObjVatInfo(leistung).get(0).getVatInfo());
	}
}
