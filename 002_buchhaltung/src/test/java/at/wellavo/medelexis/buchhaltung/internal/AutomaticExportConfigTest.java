package at.wellavo.medelexis.buchhaltung.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.Practice;
import ch.elexis.core.data.activator.CoreHub;

class AutomaticExportConfigTest {

	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	@Test
	void configsRoundTripThroughTheGlobalSettings(){
		AutomaticExportConfig config = new AutomaticExportConfig("Buchhaltung: Debitorenliste",
			new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, 5),
			List.of(new PropertyResolver("Stichtag", PropertyResolver.Type.MONTH, PropertyResolver.SubType.LAST_DAY, 0)));
		AutomaticExportConfig.setExportConfigs(List.of(config));
		assertEquals(List.of(config), AutomaticExportConfig.getAllExportConfigs());
		assertEquals("Stichtag",
			AutomaticExportConfig.getAllExportConfigs().get(0).getPropertyResolvers().get(0).getPropertyName());

		String stored = CoreHub.globalCfg.get("at.wellavo.medelexis.buchhaltung/automaticexport/config", "");
		CoreHub.globalCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/config", stored + "||Ohne Serie");
		assertEquals(1, AutomaticExportConfig.getAllExportConfigs().size());
	}
}
