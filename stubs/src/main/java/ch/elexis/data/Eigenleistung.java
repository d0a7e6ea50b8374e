// Stand-in for the host's own service ch.elexis.data.Eigenleistung (table EIGENLEISTUNGEN: Code,
// Titel, VK_Preis and EK_Preis in Rappen, Zeit in minutes).
package ch.elexis.data;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.rgw.tools.TimeTool;

public class Eigenleistung extends PersistentObject implements IVerrechenbar {
	protected Eigenleistung(){}

	protected Eigenleistung(String id){
		super(id);
	}

	public static Eigenleistung load(String id){
		return new Eigenleistung(id);
	}

	@Override
	protected String getTableName(){
		return "EIGENLEISTUNGEN";
	}

	@Override
	public String getCode(){
		return get("Code");
	}

	/** An own service is billed at its price, so its factor is 1. */
	@Override
	public double getFactor(TimeTool date, Fall fall){
		return 1.0;
	}

	@Override
	public int getMinutes(){
		return Verrechnet.checkZero(get("Zeit"));
	}

	@Override
	public String getLabel(){
		return getCode() + " " + get("Titel");
	}
}
