// Stand-in for the host's invoicing party ch.elexis.data.Rechnungssteller (a contact).
package ch.elexis.data;

public class Rechnungssteller extends Kontakt {
	protected Rechnungssteller(){}

	protected Rechnungssteller(String id){
		super(id);
	}

	public static Rechnungssteller load(String id){
		return new Rechnungssteller(id);
	}
}
