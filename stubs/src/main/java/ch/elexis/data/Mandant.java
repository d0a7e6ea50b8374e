// Stand-in for the host's mandator entity ch.elexis.data.Mandant (contacts with istMandant='1').
package ch.elexis.data;

public class Mandant extends Kontakt {
	protected Mandant(){}

	protected Mandant(String id){
		super(id);
	}

	public static Mandant load(String id){
		return new Mandant(id);
	}

	@Override
	protected String getQueryCondition(){
		return "istMandant='1'";
	}

	/** The party that bills for this mandant: the one stored, else the mandant itself. */
	public Rechnungssteller getRechnungssteller(){
		String id = get("RechnungsstellerID");
		return Rechnungssteller.load(id == null || id.isEmpty() ? getId() : id);
	}

	public String getMandantLabel(){
		return getLabel(true);
	}
}
