// Stand-in for the host's consultation entity ch.elexis.data.Konsultation (table BEHANDLUNGEN).
package ch.elexis.data;

import java.util.ArrayList;
import java.util.List;

import ch.elexis.core.model.IDiagnose;
import ch.rgw.tools.TimeTool;

public class Konsultation extends PersistentObject {
	protected Konsultation(){}

	protected Konsultation(String id){
		super(id);
	}

	public static Konsultation load(String id){
		return new Konsultation(id);
	}

	@Override
	protected String getTableName(){
		return "BEHANDLUNGEN";
	}

	/** dd.MM.yyyy */
	public String getDatum(){
		return new TimeTool(get("Datum")).toString(11);
	}

	public Fall getFall(){
		return Fall.load(get("FallID"));
	}

	public Mandant getMandant(){
		return Mandant.load(get("MandantID"));
	}

	public List<Verrechnet> getLeistungen(){
		Query<Verrechnet> query = new Query<>(Verrechnet.class);
		query.add("Behandlung", "=", getId());
		return query.execute();
	}

	/** The fields are read when asked for, so the prefetch list changes nothing. */
	public List<Verrechnet> getLeistungen(String[] prefetch){
		return getLeistungen();
	}

	public ArrayList<IDiagnose> getDiagnosen(){
		ArrayList<IDiagnose> ret = new ArrayList<>();
		for (String id : select("SELECT DiagnoseID FROM BEHDL_DG_JOINT WHERE BehandlungsID=? AND deleted='0'",
			getId())) {
			ret.add(Diagnose.load(id));
		}
		return ret;
	}

	/** The bill the consultation is on now, or null. */
	public Rechnung getRechnung(){
		String id = get("RechnungsID");
		return id == null || id.isEmpty() ? null : Rechnung.load(id);
	}

	/** Every bill the consultation has been on, the current one included. */
	public List<Rechnung> getRechnungen(){
		List<Rechnung> ret = new ArrayList<>();
		for (String id : select("SELECT DISTINCT RechnungsID FROM VERRECHNETCOPY WHERE Behandlung=? "
			+ "AND deleted='0' ORDER BY RechnungsID", getId())) {
			ret.add(Rechnung.load(id));
		}
		Rechnung current = getRechnung();
		if (current != null && !ret.contains(current)) {
			ret.add(current);
		}
		return ret;
	}

	/** Billed items can change only while the consultation is on no bill. */
	public boolean isEditable(boolean showError){
		// showError is ignored in this stub and only a bill blocks editing, unlike the host's
		// Konsultation, which shows an error message when showError is true and editing is
		// refused.
		return getRechnung() == null;
	}

	@Override
	public String getLabel(){
		return getDatum() + " " + getMandant().getLabel(true);
	}
}
