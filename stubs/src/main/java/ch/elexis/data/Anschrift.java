// Stand-in for the host's address view ch.elexis.data.Anschrift of a contact.
package ch.elexis.data;

public class Anschrift {
	private final Kontakt kontakt;

	Anschrift(Kontakt kontakt){
		this.kontakt = kontakt;
	}

	public String getPlz(){
		return kontakt.get("Plz");
	}

	public String getOrt(){
		return kontakt.get("Ort");
	}
}
