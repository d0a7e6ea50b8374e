// Part of the data-layer stand-in: a diagnosis code (table DIAGNOSEN) as the host's IDiagnose.
package ch.elexis.data;

import ch.elexis.core.model.IDiagnose;

public class Diagnose extends PersistentObject implements IDiagnose {
	protected Diagnose(String id){
		super(id);
	}

	public static Diagnose load(String id){
		return new Diagnose(id);
	}

	@Override
	protected String getTableName(){
		return "DIAGNOSEN";
	}

	@Override
	public String getCode(){
		return get("Code");
	}

	@Override
	public String getText(){
		return get("Text");
	}

	@Override
	public String getCodeSystemName(){
		return get("CodeSystem");
	}

	@Override
	public String getLabel(){
		return getCode() + " " + getText();
	}
}
