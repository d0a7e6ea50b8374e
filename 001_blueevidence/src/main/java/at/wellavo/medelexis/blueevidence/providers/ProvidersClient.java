package at.wellavo.medelexis.blueevidence.providers;

import at.wellavo.medelexis.blueevidence.BlueEvidenceService;
import at.wellavo.medelexis.blueevidence.model.McProvider;
import at.wellavo.medelexis.blueevidence.model.McProviders;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

/**
 * Fetches provider lists from the BlueEvidence service as XML and unmarshals them into
 * McProviders.
 */
public class ProvidersClient {

	/**
	 * Each call builds its own client with a 2 s connect and 5 s read timeout, so an unreachable
	 * or slow service ends the call with an exception. The client is closed when the call ends.
	 */
	public List<McProvider> getProvidersFav(){
		ClientConfig config = new ClientConfig();
		config.property(ClientProperties.CONNECT_TIMEOUT, 2000);
		config.property(ClientProperties.READ_TIMEOUT,    5000);
		Client client = ClientBuilder.newClient(config);
		try {
			WebTarget service = client.target(BlueEvidenceService.getProvidersFavBaseURI());
			McProviders providers = service.request(MediaType.APPLICATION_XML).get(McProviders.class);
			// Returns the unmarshalled list field directly.
			return providers.providers;
		} finally {
			client.close();
		}
	}
	
	/**
	 * Same as getProvidersFav, but against the PPO provider URI.
	 */
	public List<McProvider> getProvidersPpo(){
		ClientConfig config = new ClientConfig();
		config.property(ClientProperties.CONNECT_TIMEOUT, 2000);
		config.property(ClientProperties.READ_TIMEOUT,    5000);
		Client client = ClientBuilder.newClient(config);
		try {
			WebTarget service = client.target(BlueEvidenceService.getProvidersPpoBaseURI());
			McProviders providers = service.request(MediaType.APPLICATION_XML).get(McProviders.class);
			return providers.providers;
		} finally {
			client.close();
		}
	}
}
