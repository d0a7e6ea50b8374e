// Stand-in for the host's bill entity ch.elexis.data.Rechnung (table RECHNUNGEN: RnDatum and the
// period as yyyyMMdd, RnStatus the status number, Betrag in Rappen; its traces in TRACES).
package ch.elexis.data;

import java.util.ArrayList;
import java.util.List;

import ch.elexis.core.model.InvoiceState;
import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;

public class Rechnung extends PersistentObject {
	protected Rechnung(){}

	protected Rechnung(String id){
		super(id);
	}

	public static Rechnung load(String id){
		return new Rechnung(id);
	}

	@Override
	protected String getTableName(){
		return "RECHNUNGEN";
	}

	public String getNr(){
		return get("RnNummer");
	}

	public String getDatumRn(){
		return getDate("RnDatum");
	}

	public String getDatumVon(){
		return getDate("RnDatumVon");
	}

	public String getDatumBis(){
		return getDate("RnDatumBis");
	}

	public int getStatus(){
		return Verrechnet.checkZero(get("RnStatus"));
	}

	public Fall getFall(){
		return Fall.load(get("FallID"));
	}

	public Mandant getMandant(){
		return Mandant.load(get("MandantID"));
	}

	public Money getBetrag(){
		return new Money(Verrechnet.checkZero(get("Betrag")));
	}

	/** Everything paid so far. */
	public Money getAnzahlung(){
		Money paid = new Money();
		for (Zahlung zahlung : getZahlungen()) {
			paid.addMoney(zahlung.getBetrag());
		}
		return paid;
	}

	public Money getOffenerBetrag(){
		return getBetrag().subtractMoney(getAnzahlung());
	}

	public List<Konsultation> getKonsultationen(){
		Query<Konsultation> query = new Query<>(Konsultation.class);
		query.add("RechnungsID", "=", getId());
		return query.execute();
	}

	/** The copies of the billed items kept with the bill. */
	public List<Verrechnet> getLeistungen(){
		Query<Verrechnet> query = new Query<>(VerrechnetCopy.class);
		query.add("RechnungsID", "=", getId());
		return query.execute();
	}

	public List<Zahlung> getZahlungen(){
		Query<Zahlung> query = new Query<>(Zahlung.class);
		query.add("RechnungsID", "=", getId());
		query.orderBy(false, "Datum");
		return query.execute();
	}

	/** The entries of the named trace, oldest first. */
	public List<String> getTrace(String name){
		return new ArrayList<>(select("SELECT Eintrag FROM TRACES WHERE RechnungsID=? AND Name=? "
			+ "AND deleted='0' ORDER BY lastupdate, ID", getId(), name));
	}

	/** True when the status trace shows a cancellation dated on or before the date. */
	public static boolean hasStornoBeforeDate(Rechnung rechnung, TimeTool date){
		TimeTool when = new TimeTool();
		for (String entry : rechnung.getTrace("Statusänderung")) {
			String[] parts = entry.split("\\s*:\\s");
			if (parts.length > 1 && when.set(parts[0].split(",")[0]) && when.isBeforeOrEqual(date)) {
				int status = Verrechnet.checkZero(parts[1]);
				if (status == InvoiceState.CANCELLED.numericValue()
					|| status == InvoiceState.DEPRECIATED.numericValue()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getLabel(){
		return getNr() + " " + getDatumRn();
	}
}
