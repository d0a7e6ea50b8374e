// Stand-in for the host's letter entity ch.elexis.data.Brief (table BRIEFE).
package ch.elexis.data;

public class Brief extends PersistentObject {
	protected Brief(String id){
		super(id);
	}

	@Override
	protected String getTableName(){
		return "BRIEFE";
	}

	public String getBetreff(){
		return get("Betreff");
	}
}
