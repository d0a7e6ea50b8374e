/*
 * Builds display strings for a patient: the "PatientNr" field, padded by StringTool.pad with '0'
 * to six characters, and the birth date in TimeTool format 11.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.data.Patient;
import ch.rgw.tools.StringTool;
import ch.rgw.tools.TimeTool;

public class PatientUtil {
	
	public static String getId(Patient patient){
		String id = patient.get("PatientNr");
		if(id != null && !id.isEmpty()) {
			return StringTool.pad(1, '0', id, 6);
		}
		// A missing or empty number raises an error instead of returning an empty string.
		throw new IllegalStateException("Patient " + patient.getId() + " has no patient nr.");
	}
	
	public static String getGeburtsDatum(Patient patient){
		TimeTool date = new TimeTool(patient.getGeburtsdatum());
		return date.toString(11);
	}
	
}
