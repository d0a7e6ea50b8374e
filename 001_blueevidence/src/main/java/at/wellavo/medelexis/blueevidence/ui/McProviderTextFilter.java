/*
 * A JFace ViewerFilter keeps the McProvider elements whose institution, city or ZSR contains the
 * search text, ignoring case. setSearchText turns the text into a quoted regex, and select tests
 * each field against that regex until one matches.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.model.McProvider;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class McProviderTextFilter extends ViewerFilter {
	/**
	 * This field holds the regex built from the search text, not the raw text; null or empty shows
	 * every element.
	 */
	private String searchString;
	
	/**
	 * Null or empty text clears the filter. Other text becomes a lower-case contains pattern that
	 * takes the text literally, e.g. "Bern" becomes ".*\Qbern\E.*".
	 */
	public void setSearchText(String searchText){
		if (searchText == null || searchText.length() == 0) {
			this.searchString = searchText;
		} else {
			this.searchString = ".*" + Pattern.quote(searchText.toLowerCase()) + ".*";
		}
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element){
		// For example, the pattern made from "bern" keeps a provider whose city is "Bern" because
		// the city is lower-cased first; null fields are skipped, not matched.
		if( searchString == null || searchString.length() == 0) {
			return true;
		}
		
		// Every element must be a McProvider, because the cast is not checked.
		McProvider provider = (McProvider) element;
		if(provider.institution != null){
			if(provider.institution.toLowerCase().matches(searchString)){
				return true;
			}
		}
		if(provider.city != null){
			if(provider.city.toLowerCase().matches(searchString)){
				return true;
			}
		}
		if(provider.zsr != null){
			if(provider.zsr.toLowerCase().matches(searchString)){
				return true;
			}
		}
		
		return false;
	}
}
