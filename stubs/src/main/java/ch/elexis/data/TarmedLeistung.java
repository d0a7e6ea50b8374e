// Stand-in for the host's tariff service ch.elexis.data.TarmedLeistung (table TARMED: Code, Text,
// Parent id or NIL, ServiceGroups ";"-separated, TP_AL/TP_TL tax points, Minutes).
package ch.elexis.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.rgw.tools.TimeTool;

public class TarmedLeistung extends PersistentObject implements IVerrechenbar {
	protected TarmedLeistung(String id){
		super(id);
	}

	public static TarmedLeistung load(String id){
		return new TarmedLeistung(id);
	}

	@Override
	protected String getTableName(){
		return "TARMED";
	}

	/** The medical part of the billed service in hundredths of a tax point. */
	public static double getAL(Verrechnet verrechnet){
		return Double.parseDouble(load(verrechnet.get("Leistg_code")).get("TP_AL")) * 100;
	}

	/** The technical part of the billed service in hundredths of a tax point. */
	public static double getTL(Verrechnet verrechnet){
		return Double.parseDouble(load(verrechnet.get("Leistg_code")).get("TP_TL")) * 100;
	}

	@Override
	public String getCode(){
		return get("Code");
	}

	public String getParent(){
		return get("Parent");
	}

	public List<String> getServiceGroups(TimeTool date){
		// The date is ignored in this stub, so every group stored for the service is returned. The
		// host's TarmedLeistung returns only the groups that are valid on that date.
		String groups = get("ServiceGroups");
		return groups == null || groups.isEmpty() ? new ArrayList<>()
				: new ArrayList<>(Arrays.asList(groups.split(";")));
	}

	/** The tax point value this service was billed with on that day in that case, else 1. */
	@Override
	public double getFactor(TimeTool date, Fall fall){
		List<String> values = select("SELECT l.VK_Scale FROM LEISTUNGEN l JOIN BEHANDLUNGEN b "
			+ "ON l.Behandlung=b.ID WHERE l.Leistg_code=? AND b.Datum=? AND b.FallID=? AND l.deleted='0'",
			getId(), date.toString(9), fall.getId());
		return values.isEmpty() || values.get(0) == null ? 1.0 : Double.parseDouble(values.get(0));
	}

	@Override
	public int getMinutes(){
		return Verrechnet.checkZero(get("Minutes"));
	}

	@Override
	public String getLabel(){
		return getCode() + " " + get("Text");
	}
}
