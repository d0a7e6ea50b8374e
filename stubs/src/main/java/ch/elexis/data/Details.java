// Part of the data-layer stand-in: the extra values ("details", "extinfo") of any entity, kept as
// rows (ObjectID, Param, Value) of the table DETAILS.
package ch.elexis.data;

import java.util.List;

class Details {
	static String get(String objectId, String param){
		List<String> values = PersistentObject.select(
			"SELECT Value FROM DETAILS WHERE ObjectID=? AND Param=? AND deleted='0'", objectId, param);
		return values.isEmpty() ? null : values.get(0);
	}

	static void set(String objectId, String param, String value){
		PersistentObject.update("DELETE FROM DETAILS WHERE ObjectID=? AND Param=?", objectId, param);
		if (value != null) {
			PersistentObject.update(
				"INSERT INTO DETAILS (ID, lastupdate, deleted, ObjectID, Param, Value) VALUES (?, ?, '0', ?, ?, ?)",
				PersistentObject.newId(), System.currentTimeMillis(), objectId,
				param, value);
		}
	}
}
