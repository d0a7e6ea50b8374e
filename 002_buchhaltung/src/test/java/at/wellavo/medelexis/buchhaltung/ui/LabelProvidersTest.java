/*
 * Checks the German texts that the label providers show for export schedules and resolvers,
 * including the placeholder for a day count of 0 and the fallback for a sub-type that does not fit
 * the type.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver;
import at.wellavo.medelexis.buchhaltung.internal.Series;

class LabelProvidersTest {

	@Test
	void seriesTexts(){
		SeriesLabelProvider labels = new SeriesLabelProvider();
		assertEquals("Am [10] Tag jedes Monats",
			labels.getText(new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, 10)));
		// A day count of 0 is shown as the placeholder xten instead of [0].
		assertEquals("Am xten Tag jedes Monats",
			labels.getText(new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, 0)));
		assertEquals("Am ersten Sonntag jedes Monats",
			labels.getText(new Series(Series.Type.MONTHLY, Series.SubType.FIRST_SUNDAY, 0)));
	}

	@Test
	void resolverTexts(){
		PropertyResolverLabelProvider labels = new PropertyResolverLabelProvider();
		// The day count is shown in brackets, and LAST_MONTH is named Vormonat.
		assertEquals("Der [3] Tag des Vormonats", labels.getText(new PropertyResolver("x",
			PropertyResolver.Type.LAST_MONTH, PropertyResolver.SubType.DAY_AFTER_START, 3)));
		assertEquals("Der letzte Tag des Monats", labels.getText(new PropertyResolver("x",
			PropertyResolver.Type.MONTH, PropertyResolver.SubType.LAST_DAY, 0)));
		assertEquals("Falsch", labels.getText(new PropertyResolver("x", PropertyResolver.Type.BOOLEAN,
			PropertyResolver.SubType.FALSE, 0)));
		// A date sub-type on a BOOLEAN resolver gives the label unbekannt.
		assertEquals("unbekannt", labels.getText(new PropertyResolver("x", PropertyResolver.Type.BOOLEAN,
			PropertyResolver.SubType.FIRST_DAY, 0)));
	}
}
