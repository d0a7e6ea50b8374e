// Stand-in for the host's article entity ch.elexis.data.Artikel (table ARTIKEL; prices in Rappen).
package ch.elexis.data;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.rgw.tools.TimeTool;

public class Artikel extends PersistentObject implements IVerrechenbar {
	protected Artikel(){}

	protected Artikel(String id){
		super(id);
	}

	public static Artikel load(String id){
		return new Artikel(id);
	}

	@Override
	protected String getTableName(){
		return "ARTIKEL";
	}

	public String getName(){
		return get("Name");
	}

	public String getGTIN(){
		return get("EAN");
	}

	public int getPackungsGroesse(){
		return Verrechnet.checkZero(get("PackungsGroesse"));
	}

	@Override
	public String getCode(){
		return get("Code");
	}

	/** An article is billed at its price, so its factor is 1. */
	@Override
	public double getFactor(TimeTool date, Fall fall){
		return 1.0;
	}

	@Override
	public int getMinutes(){
		return 0;
	}

	@Override
	public String getLabel(){
		return getName();
	}
}
