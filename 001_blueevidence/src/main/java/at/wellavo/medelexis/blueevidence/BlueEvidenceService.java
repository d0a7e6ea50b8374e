/*
 * Builds URIs for the remote service, switches the JVM-wide HTTP proxy properties on and off, and
 * reports WebApplicationExceptions through the Eclipse status manager. Each URI is the configured
 * server address with a relative resource name appended. All state is static, so every caller in
 * the JVM shares the resource names and the saved proxy values. initProxy and deInitProxy work as
 * a pair, and the proxyActive flag makes a repeated call of either a no-op. As a result, the
 * values saved by the first initProxy are the ones that get restored.
 */
package at.wellavo.medelexis.blueevidence;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.status.ElexisStatus;

import java.net.URI;
import java.util.Properties;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.UnmarshalException;

import org.eclipse.ui.statushandlers.StatusManager;
import org.xml.sax.SAXParseException;

public class BlueEvidenceService {
	
	/**
	 * Resource names carry no leading slash so that they can be concatenated onto the server
	 * address. The defaults have no trailing slash, while the setters add one.
	 */
	private static String providersFavResourceName = "providers/favorites";
	// TODO which resource is used for PPO (Preferred Provider Organization)
	private static String providersPpoResourceName = "providers/ppo";
	private static String insurantsResourceName = "mcinsurants";
	private static String tasksResourceName = "tasks";
	
	/**
	 * Without this guard, a second initProxy before deInitProxy would overwrite oldProxyHost and
	 * oldProxyPort with the plugin's own values, and the prior values would be lost.
	 */
	private static boolean proxyActive = false;
	private static String oldProxyHost;
	private static String oldProxyPort;
	
	/**
	 * Appends a missing "/", so a stored address ending in "api" becomes "api/" and the
	 * get...BaseURI methods can concatenate a resource name without a separator.
	 */
	public static void setServerConnection(String connection){
		if(!connection.endsWith("/")) {
			connection = connection + "/";
		}
		CoreHub.globalCfg.set(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS, connection);
	}

	public static void initProxy(){
		if(proxyActive == false) {
			// set new proxy setting in system properties
			Properties systemSettings = System.getProperties();
			// save old values
			oldProxyHost = systemSettings.getProperty("http.proxyHost");
			// Either saved value is null when the property was unset.
			oldProxyPort = systemSettings.getProperty("http.proxyPort");
			
			// put new ones
			systemSettings.put("http.proxyHost", CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_PROXY_HOST, BlueEvidenceConstants.DEFAULT_BE_PROXY_HOST));
			systemSettings.put("http.proxyPort", CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_PROXY_PORT, BlueEvidenceConstants.DEFAULT_BE_PROXY_PORT));
			System.setProperties(systemSettings);
			proxyActive = true;
		}
	}

	/**
	 * Writes back the saved values. A property that was unset before initProxy is removed again.
	 */
	public static void deInitProxy(){
		if(proxyActive == true) {
			// remove proxy setting from system properties
			Properties systemSettings = System.getProperties();
			// re-set old values
			if(oldProxyHost != null)
				systemSettings.put("http.proxyHost", oldProxyHost);
			else
				systemSettings.remove("http.proxyHost");
			if(oldProxyPort != null)
				systemSettings.put("http.proxyPort", oldProxyPort);
			else
				systemSettings.remove("http.proxyPort");
			System.setProperties(systemSettings);
			proxyActive = false;
		}
	}

	/**
	 * Strips one leading "/" and ensures a trailing "/", so "/mc/ins" becomes "mc/ins/" and "//x"
	 * becomes "/x/".
	 */
	public static void setInsurantsResourceName(String insurantsResourceName){
		BlueEvidenceService.insurantsResourceName = insurantsResourceName;
		if(BlueEvidenceService.insurantsResourceName.startsWith("/")){
			BlueEvidenceService.insurantsResourceName = BlueEvidenceService.insurantsResourceName.substring(1);
		}
		if(!BlueEvidenceService.insurantsResourceName.endsWith("/")){
			BlueEvidenceService.insurantsResourceName += "/";
		}
	}
	
	/**
	 * Applies the same normalisation as setInsurantsResourceName.
	 */
	public static void setProvidersFavResourceName(String providersResourceName){
		BlueEvidenceService.providersFavResourceName = providersResourceName;
		if(BlueEvidenceService.providersFavResourceName.startsWith("/")){
			BlueEvidenceService.providersFavResourceName = BlueEvidenceService.providersFavResourceName.substring(1);
		}
		if(!BlueEvidenceService.providersFavResourceName.endsWith("/")){
			BlueEvidenceService.providersFavResourceName += "/";
		}
	}
	
	/**
	 * Applies the same normalisation as setInsurantsResourceName.
	 */
	public static void setProvidersPpoResourceName(String providersResourceName){
		BlueEvidenceService.providersPpoResourceName = providersResourceName;
		if(BlueEvidenceService.providersPpoResourceName.startsWith("/")){
			BlueEvidenceService.providersPpoResourceName = BlueEvidenceService.providersPpoResourceName.substring(1);
		}
		if(!BlueEvidenceService.providersPpoResourceName.endsWith("/")){
			BlueEvidenceService.providersPpoResourceName += "/";
		}
	}
	
	/**
	 * Reads the address on every call, so a change made through setServerConnection applies to the
	 * next URI. The result is plain concatenation, for example "server/" + "mcinsurants" gives
	 * "server/mcinsurants".
	 */
	public static URI getInsurantsBaseURI(){
		String serverConnection = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS, BlueEvidenceConstants.DEFAULT_BE_SERVER_ADDRESS);
		return UriBuilder.fromUri(serverConnection + insurantsResourceName).build();
	}
	
	/**
	 * OpenTaskCostControlHandler opens this URI in the browser.
	 */
	public static URI getTasksBaseURI(){
		String serverConnection = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS, BlueEvidenceConstants.DEFAULT_BE_SERVER_ADDRESS);
		return UriBuilder.fromUri(serverConnection + tasksResourceName).build();
	}
	
	public static URI getProvidersFavBaseURI(){
		String serverConnection = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS, BlueEvidenceConstants.DEFAULT_BE_SERVER_ADDRESS);
		return UriBuilder.fromUri(serverConnection + providersFavResourceName).build();
	}
	
	public static URI getProvidersPpoBaseURI(){
		String serverConnection = CoreHub.globalCfg.get(BlueEvidenceConstants.CFG_BE_SERVER_ADDRESS, BlueEvidenceConstants.DEFAULT_BE_SERVER_ADDRESS);
		return UriBuilder.fromUri(serverConnection + providersPpoResourceName).build();
	}
	
	/**
	 * Singles out one cause chain, WebApplicationException to UnmarshalException to
	 * SAXParseException, which means the response body could not be parsed. That case is reported
	 * as "Invalid service response." with the parse exception attached, and the return prevents a
	 * second report. Every other exception gets the generic "Service error." status with the LOG
	 * style.
	 */
	public static void handleWebApplicationException(WebApplicationException exception){
		System.out.println(exception);
		if(exception.getCause() != null){
			if(exception.getCause() instanceof UnmarshalException){
				UnmarshalException unmarshalex = (UnmarshalException) exception.getCause();
				if(unmarshalex.getCause() != null){
					if(unmarshalex.getCause() instanceof SAXParseException){
						SAXParseException saxex = (SAXParseException) unmarshalex.getCause();
						ElexisStatus status = new ElexisStatus(ElexisStatus.ERROR,
								"at.wellavo.medelexis.blueevidence",
								1,
								"Invalid service response.",
								saxex);
						StatusManager.getManager().handle(status);
						return;
					}
				}
			}
		}
		ElexisStatus status = new ElexisStatus(ElexisStatus.ERROR,
				"at.wellavo.medelexis.blueevidence",
				1,
				"Service error.",
				exception, StatusManager.LOG);
		StatusManager.getManager().handle(status);
	}
}
