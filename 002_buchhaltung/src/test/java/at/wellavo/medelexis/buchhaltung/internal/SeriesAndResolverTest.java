/*
 * Tests the export schedule (Series) and the value resolver (PropertyResolver) used by automatic
 * exports. It covers their round trips through stored strings, the refusal of malformed strings,
 * the days a series falls on, and the dates and booleans a resolver yields.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.Practice;
import ch.elexis.core.data.activator.CoreHub;

class SeriesAndResolverTest {

	@Test
	void seriesRoundTripAndDays(){
		Series series = new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, 10);
		// storeToString followed by createFromString must give back an equal Series;
		// createFromString wraps its result in an Optional.
		assertEquals(series, Series.createFromString(Series.storeToString(series)).get());
		// A string with only two fields is refused with an empty Optional, not with a default
		// series.
		assertTrue(Series.createFromString("MONTHLY;FIRST_SUNDAY").isEmpty());
		// DAY_AFTER_START with 10 falls on the 10th of a month and not on the 11th.
		assertTrue(series.isOnDay(LocalDate.of(2024, 5, 10)));
		assertFalse(series.isOnDay(LocalDate.of(2024, 5, 11)));
		Series sunday = new Series(Series.Type.MONTHLY, Series.SubType.FIRST_SUNDAY, 0);
		// FIRST_SUNDAY matches the first Sunday of the month but not the Sunday a week later.
		assertTrue(sunday.isOnDay(LocalDate.of(2024, 6, 2)));
		assertFalse(sunday.isOnDay(LocalDate.of(2024, 6, 9)));
	}

	@Test
	void resolverRoundTripKeepsNullTypes(){
		// A null Type must survive storage and come back as null, not as some default.
		PropertyResolver resolver = new PropertyResolver("Stichtag", null, PropertyResolver.SubType.TRUE, 0);
		PropertyResolver back = PropertyResolver.createFromString(PropertyResolver.storeToString(resolver)).get();
		assertEquals("Stichtag", back.getPropertyName());
		assertNull(back.getType());
		assertEquals(PropertyResolver.SubType.TRUE, back.getSubType());
		// A string with three fields is refused with an empty Optional.
		assertTrue(PropertyResolver.createFromString("a;MONTH;FIRST_DAY").isEmpty());
	}

	@Test
	void aStoredConfigWithoutSeriesIsSkipped() throws Exception{
		// The practice database is opened because export configs are stored in the global
		// configuration.
		Practice.open();
		AutomaticExportConfig.setExportConfigs(List.of(new AutomaticExportConfig("Buchhaltung: Debitorenliste",
			new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, 5), List.of())));
		String stored = CoreHub.globalCfg.get("at.wellavo.medelexis.buchhaltung/automaticexport/config", "");
		// Appends a second entry, after the || separator, that holds only a name; reading the
		// configs back must skip it rather than fail.
		CoreHub.globalCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/config", stored + "||Ohne Serie");
		assertEquals(1, AutomaticExportConfig.getAllExportConfigs().size());
	}

	@Test
	void resolverDatesAndBooleans(){
		LocalDate now = LocalDate.now();
		// MONTH with FIRST_DAY resolves to the first day of the current month.
		assertEquals(now.withDayOfMonth(1), new PropertyResolver("x", PropertyResolver.Type.MONTH,
			PropertyResolver.SubType.FIRST_DAY, 0).resolveDateTime().toLocalDate());
		// LAST_MONTH with LAST_DAY is the day before the current month's first day.
		LocalDateTime lastOfPrevious = new PropertyResolver("x", PropertyResolver.Type.LAST_MONTH,
			PropertyResolver.SubType.LAST_DAY, 0).resolveDateTime();
		assertEquals(now.withDayOfMonth(1).minusDays(1), lastOfPrevious.toLocalDate());
		// LAST_MONTH with DAY_AFTER_START and 3 gives the 3rd of the previous month, so a run in
		// June yields the 3rd of May.
		assertEquals(now.minusMonths(1).withDayOfMonth(3), new PropertyResolver("x",
			PropertyResolver.Type.LAST_MONTH, PropertyResolver.SubType.DAY_AFTER_START, 3)
				.resolveDateTime().toLocalDate());
		assertTrue(new PropertyResolver("x", PropertyResolver.Type.BOOLEAN, PropertyResolver.SubType.TRUE, 0)
			.resolveBoolean());
		// A BOOLEAN resolver without a SubType resolves to false.
		assertFalse(new PropertyResolver("x", PropertyResolver.Type.BOOLEAN, null, 0).resolveBoolean());
	}
}
