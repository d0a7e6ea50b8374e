// Stand-in for the host's service block ch.elexis.data.Leistungsblock (table LEISTUNGSBLOCK; its
// elements in LEISTUNGSBLOCK_ELEMENTE as class name and id).
package ch.elexis.data;

import ch.elexis.core.data.interfaces.IVerrechenbar;

public class Leistungsblock extends PersistentObject {
	protected Leistungsblock(String id){
		super(id);
	}

	public static Leistungsblock load(String id){
		return new Leistungsblock(id);
	}

	@Override
	protected String getTableName(){
		return "LEISTUNGSBLOCK";
	}

	public void addElement(IVerrechenbar element){
		update("INSERT INTO LEISTUNGSBLOCK_ELEMENTE (ID, lastupdate, deleted, BlockID, Klasse, ElementID) "
			+ "VALUES (?, ?, '0', ?, ?, ?)", newId(),
			System.currentTimeMillis(), getId(), element.getClass().getName(),
			((PersistentObject) element).getId());
	}

	@Override
	public String getLabel(){
		return get("Name");
	}
}
