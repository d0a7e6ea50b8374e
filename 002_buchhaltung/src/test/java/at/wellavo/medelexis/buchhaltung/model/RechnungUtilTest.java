/*
 * Tests the bill helpers against the example practice. It covers selecting bills by date range and
 * by mandant, cancellation and payments as of a date, open amounts, reminder charges, the status
 * on a date, and the turnover of a billed item.
 */
package at.wellavo.medelexis.buchhaltung.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.Practice;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Mandant;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;

class RechnungUtilTest {

	/**
	 * The database is filled once per class, so a change one test makes, such as deleting r2, is
	 * seen by every test that runs after it.
	 */
	@BeforeAll
	static void open() throws Exception{
		Practice.open();
	}

	/**
	 * Bill numbers are sorted so the assertions do not depend on query order.
	 */
	private static List<String> numbers(List<Rechnung> bills){
		return bills.stream().map(Rechnung::getNr).sorted().collect(Collectors.toList());
	}

	@Test
	void billsByDateLeaveOutDeletedAndEmptyPaidOnes(){
		TimeTool from = new TimeTool("01.01.2024");
		TimeTool to = new TimeTool("31.12.2024");
		// bill 4 is paid with the amount 0
		assertEquals(List.of("1", "2", "3"), numbers(RechnungUtil.getRechnungen(from, to, false)));
		// Moving the end of the range to the end of January leaves only bill 1.
		assertEquals(List.of("1"), numbers(RechnungUtil.getRechnungen(from, new TimeTool("31.01.2024"), false)));
		// When the last argument is true, only bills of the mandant selected by the event are
		// returned; m2 has none in the range.
		ElexisEventDispatcher.fireSelectionEvent(Mandant.class, Mandant.load("m2"));
		assertTrue(RechnungUtil.getRechnungen(from, to, true).isEmpty());
		ElexisEventDispatcher.fireSelectionEvent(Mandant.class, Mandant.load("m1"));
		// A deleted bill drops out of the result, which leaves 1 and 3.
		Rechnung.load("r2").delete();
		assertEquals(List.of("1", "3"), numbers(RechnungUtil.getRechnungen(from, to, true)));
	}

	@Test
	void stornoPaidAndOpenAmounts(){
		Rechnung paid = Rechnung.load("r1");
		Rechnung open = Rechnung.load("r2");
		Rechnung cancelled = Rechnung.load("r3");
		assertTrue(RechnungUtil.isStorno(cancelled));
		// Cancellation is judged as of a date: r3 does not count as cancelled at the end of March,
		// but it does from the first of April.
		assertFalse(RechnungUtil.isStorno(cancelled, new TimeTool("31.03.2024")));
		assertTrue(RechnungUtil.isStorno(cancelled, new TimeTool("01.04.2024")));
		// After cancellation the open amount changes sign, from 31.62 to -31.62.
		assertEquals("31.62", RechnungUtil.getOffen(cancelled, new TimeTool("31.03.2024")));
		assertEquals("-31.62", RechnungUtil.getOffen(cancelled, new TimeTool("01.04.2024")));
		// A payment counts only from its own date on: r1's 25.81 counts as paid in mid-February,
		// and nothing is paid one day earlier.
		assertEquals("25.81", RechnungUtil.getBezahlt(paid, new TimeTool("15.02.2024")));
		assertEquals("0.00", RechnungUtil.getBezahlt(paid, new TimeTool("14.02.2024")));
		// the reminder fee is not a payment
		assertEquals("16.70", RechnungUtil.getOffen(open, new TimeTool("30.06.2024")));
		// The reminder charge of bill r2 is returned as a negative amount.
		assertEquals("-5.00", RechnungUtil.getChargeAmount(open).getAmountAsString());
		// The status depends on the date: 16 once r1 is paid, and 4 on the day before.
		assertEquals(16, RechnungUtil.getStatus(paid, new TimeTool("15.02.2024")));
		assertEquals(4, RechnungUtil.getStatus(paid, new TimeTool("14.02.2024")));
	}

	@Test
	void umsatzOfABilledItemFromItsPricesAndScales(){
		Verrechnet twoConsultations = Verrechnet.load("v5");
		// 17.76 TP at 0.89, twice
		assertEquals("31.61", VerrechnetUtil.getUmsatz(twoConsultations).getAmountAsString());
		twoConsultations.set("Scale2", "50");
		// Scale2 at 50 halves the turnover: 31.6128 × 0.5 = 15.8064, shown as 15.81.
		assertEquals("15.81", VerrechnetUtil.getUmsatz(twoConsultations).getAmountAsString());
		// 0 means no scaling
		twoConsultations.set("Scale", "0");
		assertEquals("15.81", VerrechnetUtil.getUmsatz(twoConsultations).getAmountAsString());
	}
}
