// Stand-in for the host's patient entity ch.elexis.data.Patient (contacts with istPatient='1';
// Name and Vorname are the contact's Bezeichnung1 and Bezeichnung2).
package ch.elexis.data;

import java.util.List;

public class Patient extends Kontakt {
	static {
		addMapping(TABLENAME, "Name=Bezeichnung1", "Vorname=Bezeichnung2");
	}

	protected Patient(){}

	protected Patient(String id){
		super(id);
	}

	public static Patient load(String id){
		return new Patient(id);
	}

	/** The patient with that patient number, or null. */
	public static Patient loadByPatientID(String patientNr){
		Query<Patient> query = new Query<>(Patient.class);
		query.add("PatientNr", "=", patientNr);
		List<Patient> found = query.execute();
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	protected String getQueryCondition(){
		return "istPatient='1'";
	}

	public String getName(){
		return get("Name");
	}

	public String getVorname(){
		return get("Vorname");
	}

	/** dd.MM.yyyy, or "" when unknown. */
	public String getGeburtsdatum(){
		return getDate("Geburtsdatum");
	}

	public String getGeschlecht(){
		return get("Geschlecht");
	}

	@Override
	public String getLabel(){
		return getName() + " " + getVorname() + " (" + getGeschlecht() + "), " + getGeburtsdatum()
			+ " - [" + get("PatientNr") + "]";
	}
}
