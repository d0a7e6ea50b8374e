/*
 * Queries a remote insurants service over JAX-RS with Jersey and returns the insurants it lists,
 * either filtered by a patient's details or unfiltered. Both public methods build a new client for
 * each call, request XML that is unmarshalled into McInsurants, and close the client in a finally
 * block. A WebApplicationException goes to getStatusInsurants, which tries to read an McStatus
 * body from the error response and rethrows the exception if that read fails.
 */
package at.wellavo.medelexis.blueevidence.insurants;

import at.wellavo.medelexis.blueevidence.BlueEvidenceService;
import at.wellavo.medelexis.blueevidence.model.McInsurant;
import at.wellavo.medelexis.blueevidence.model.McInsurants;
import at.wellavo.medelexis.blueevidence.model.McStatus;

import ch.elexis.data.Patient;
import ch.rgw.tools.TimeTool;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.ClientConfig;

public class InsurantsClient {
	
	/**
	 * Each patient attribute becomes a query parameter only when it is present, so a patient with
	 * none of them sends the same unfiltered request as getInsurants.
	 */
	public List<McInsurant> getInsurantsForPatient(Patient patient){
		
		ClientConfig config = new ClientConfig();
		Client client = ClientBuilder.newClient(config);
		
		WebTarget service = client.target(BlueEvidenceService.getInsurantsBaseURI());
		
		try {
			// We try fetching based on patient
			String firstname = patient.getVorname();
			if (firstname != null && !firstname.isEmpty()) {
				service = service.queryParam("firstname", firstname);
			}
			String lastname = patient.getName();
			if (lastname != null && !lastname.isEmpty()) {
				service = service.queryParam("lastname", lastname);
			}
			TimeTool birthdate = new TimeTool();
			// set reports whether the stored birth date could be parsed; if it could not, the
			// birthdate parameter is left out rather than sent empty.
			if (birthdate.set(patient.getGeburtsdatum())) {
				service = service.queryParam("birthdate", birthdate.toString(4));
			}
			String gender = patient.getGeschlecht();
			if (gender != null && !gender.isEmpty()) {
				// mc know only m/f as value
				if (gender.equals("w")) {
					gender = "f";
				}
				service = service.queryParam("gender", gender);
			}
			McInsurants insurants = service
					.request(MediaType.APPLICATION_XML)
					.get(McInsurants.class);
			return insurants.insurants;
		} catch (WebApplicationException ie) {
			// bad request
			return getStatusInsurants(ie);
		} finally {
			// The catch block runs before this, so the error entity is read while the client is
			// still open.
			client.close();
		}
	}
	
	public List<McInsurant> getInsurants(){
		ClientConfig config = new ClientConfig();
		Client client = ClientBuilder.newClient(config);
		
		WebTarget service = client.target(BlueEvidenceService.getInsurantsBaseURI());
		
		try {
			// fetch all insurants
			McInsurants insurants = service
					.request(MediaType.APPLICATION_XML)
					.get(McInsurants.class);
			return insurants.insurants;
		} catch (WebApplicationException ie) {
			// bad request
			return getStatusInsurants(ie);
		} finally {
			client.close();
		}
	}
	
	/**
	 * A bad request comes with the status in the error response; without one the error goes on.
	 */
	private static List<McInsurant> getStatusInsurants(WebApplicationException ie){
		try {
			McStatus status = ie.getResponse().readEntity(McStatus.class);
			return status.insurants;
		} catch (RuntimeException noStatus) {
			throw ie;
		}
	}
}
