// Stand-in for the host's case entity ch.elexis.data.Fall (table FAELLE).
package ch.elexis.data;

public class Fall extends PersistentObject {
	protected Fall(){}

	protected Fall(String id){
		super(id);
	}

	public static Fall load(String id){
		return new Fall(id);
	}

	@Override
	protected String getTableName(){
		return "FAELLE";
	}

	public Patient getPatient(){
		return Patient.load(get("PatientID"));
	}

	/** The contact the bill goes to: the stored guarantor, else the patient. */
	public Kontakt getGarant(){
		String id = get("GarantID");
		return Kontakt.load(id == null || id.isEmpty() ? get("PatientID") : id);
	}

	public String getAbrechnungsSystem(){
		return get("Gesetz");
	}

	/** The contact stored for this case under the name (e.g. "Zuweiser"), or null. */
	public Kontakt getRequiredContact(String name){
		String id = Details.get(getId(), name);
		return id == null ? null : Kontakt.load(id);
	}

	@Override
	public String getLabel(){
		return get("Gesetz") + ": " + get("Bezeichnung");
	}
}
