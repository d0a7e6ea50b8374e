/*
 * Tests the VAT helpers: guessing a VAT code from a rate given as a number or as text, and summing
 * gross amounts and their VAT parts per rate class.
 */
package at.wellavo.medelexis.buchhaltung.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MwStUtilTest {

	@Test
	void vatCodesByRate(){
		// Empty text counts like a rate of 0 and gives code 0.
		assertEquals(0, MwStUtil.guessVatCode(""));
		assertEquals(0, MwStUtil.guessVatCode(0.0));
		// As asserted here, a rate of 2.5 gives code 2 and a rate of 7.7 gives code 1.
		assertEquals(2, MwStUtil.guessVatCode("2.5"));
		assertEquals(1, MwStUtil.guessVatCode(7.7));
	}

	@Test
	void statisticSumsPerRate(){
		MwStUtil.MwStStatistic statistic = new MwStUtil.MwStStatistic();
		statistic.add(0.0, 50.0);
		// The VAT part is taken out of the gross amount: 102.5 at 2.5% contains 2.5.
		statistic.add(2.5, 102.5);
		statistic.add(7.7, 107.7);
		// Both 7.7 and 8.1 fall into the normal class, so the normal sum is 107.7 + 108.1 = 215.8
		// and its VAT part is 7.7 + 8.1 = 15.8.
		statistic.add(8.1, 108.1);
		assertEquals(50.0, statistic.getNoneSum(), 1e-9);
		assertEquals(102.5, statistic.getReducedSum(), 1e-9);
		assertEquals(2.5, statistic.getReducedPartSum(), 1e-9);
		assertEquals(215.8, statistic.getNormalSum(), 1e-9);
		assertEquals(15.8, statistic.getNormalPartSum(), 1e-9);
	}
}
