/*
 * Checks that the provider text filter matches a search text against a provider's institution,
 * city or zsr, ignoring case and taking the text literally.
 */
package at.wellavo.medelexis.blueevidence.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.blueevidence.model.McProvider;

class McProviderTextFilterTest {

	@Test
	void matchesInstitutionCityOrZsrIgnoringCase(){
		McProvider provider = new McProvider();
		provider.institution = "Praxis am See (Spiez)";
		provider.city = "Bern";
		provider.zsr = "Z123456";
		McProviderTextFilter filter = new McProviderTextFilter();
		// An empty search text selects every provider.
		filter.setSearchText("");
		// The viewer and parent element are passed as null, so the filter decides from the element
		// alone.
		assertTrue(filter.select(null, null, provider));
		filter.setSearchText("BERN");
		assertTrue(filter.select(null, null, provider));
		filter.setSearchText("z1234");
		assertTrue(filter.select(null, null, provider));
		// taken literally, not as a pattern
		filter.setSearchText("see (s");
		assertTrue(filter.select(null, null, provider));
		// A text found in none of the three fields is rejected.
		filter.setSearchText("Zürich");
		assertFalse(filter.select(null, null, provider));
	}
}
