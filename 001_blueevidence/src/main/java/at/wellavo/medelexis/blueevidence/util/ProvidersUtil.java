/*
 * Fetches provider lists from the remote service, wrapping each call in initProxy and deInitProxy.
 * It returns an empty list when the call fails with a WebApplicationException or yields null.
 */
package at.wellavo.medelexis.blueevidence.util;

import at.wellavo.medelexis.blueevidence.BlueEvidenceService;
import at.wellavo.medelexis.blueevidence.model.McProvider;
import at.wellavo.medelexis.blueevidence.providers.ProvidersClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.WebApplicationException;

public class ProvidersUtil {
	
	public static List<McProvider> getProvidersFav(){
		BlueEvidenceService.initProxy();
		
		List<McProvider> providers = null;
		try {
			ProvidersClient client = new ProvidersClient();
			providers = client.getProvidersFav();
		} catch(WebApplicationException ie) {
			BlueEvidenceService.handleWebApplicationException(ie);
		} finally {
			BlueEvidenceService.deInitProxy();
		}
		if(providers != null)
			return providers;
		return Collections.emptyList();
	}
	
	public static List<McProvider> getProvidersPpo(){
		BlueEvidenceService.initProxy();
		
		List<McProvider> providers = null;
		try {
			ProvidersClient client = new ProvidersClient();
			providers = client.getProvidersPpo();
		} catch(WebApplicationException ie) {
			BlueEvidenceService.handleWebApplicationException(ie);
		} finally {
			BlueEvidenceService.deInitProxy();
		}
		if(providers != null)
			return providers;
		return Collections.emptyList();
	}
	
	/**
	 * Favorites come first and are flagged as favorite, followed by the PPO providers. The two
	 * lists are fetched separately and not deduplicated, so a provider in both can appear twice.
	 */
	public static List<McProvider> getProvidersAll(){
		List<McProvider> ret = new ArrayList<McProvider>();
		
		List<McProvider> favorites = getProvidersFav();
		for(McProvider mcProvider : favorites) {
			mcProvider.favorite = true;
		}
		ret.addAll(favorites);
		
		List<McProvider> ppos = getProvidersPpo();
		ret.addAll(ppos);
		return ret;
	}
}
