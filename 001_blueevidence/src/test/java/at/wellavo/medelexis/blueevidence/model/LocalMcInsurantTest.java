package at.wellavo.medelexis.blueevidence.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.blueevidence.Practice;
import ch.elexis.data.Patient;
import ch.elexis.data.Query;

class LocalMcInsurantTest {

	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	@Test
	void createFindUpdateDelete(){
		Patient patient = Patient.load("p1");
		McInsurant insurant = new McInsurant();
		insurant.id = "mc1";
		insurant.zsr = "Z123456";
		insurant.product = "Hausarzt";
		new LocalMcInsurant(patient, insurant);
		LocalMcInsurant local = LocalMcInsurant.getLocalMcInsurant(patient);
		assertEquals("Z123456", local.getZsr());
		assertEquals("Hausarzt", local.getProduct());
		assertNull(LocalMcInsurant.getLocalMcInsurant(Patient.load("p2")));

		insurant.product = "Telmed";
		local.updateData(insurant);
		assertEquals("Telmed", LocalMcInsurant.getLocalMcInsurant(patient).getProduct());
		// the version row is no insurant of anybody
		assertEquals(1, new Query<LocalMcInsurant>(LocalMcInsurant.class).execute().size());

		local.delete();
		assertNull(LocalMcInsurant.getLocalMcInsurant(patient));
	}
}
