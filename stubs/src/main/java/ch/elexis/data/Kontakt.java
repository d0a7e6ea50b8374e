// Stand-in for the host's contact entity ch.elexis.data.Kontakt (table KONTAKT; patients,
// mandants and invoicing parties are contacts too).
package ch.elexis.data;

public class Kontakt extends PersistentObject {
	public static final String TABLENAME = "KONTAKT";
	public static final String DEFAULT_SORT = "Bezeichnung1";

	protected Kontakt(){}

	protected Kontakt(String id){
		super(id);
	}

	public static Kontakt load(String id){
		return new Kontakt(id);
	}

	@Override
	protected String getTableName(){
		return TABLENAME;
	}

	public Anschrift getAnschrift(){
		return new Anschrift(this);
	}

	/** "Name Vorname"; the long form adds the address. */
	public String getLabel(boolean shortLabel){
		String label = (get("Bezeichnung1") + " " + get("Bezeichnung2")).trim();
		if (!shortLabel && !get("Ort").isEmpty()) {
			label += ", " + (get("Plz") + " " + get("Ort")).trim();
		}
		return label;
	}

	@Override
	public String getLabel(){
		return getLabel(false);
	}

	/** The contact's identifier in the domain, or null. */
	public String getXid(String domain){
		java.util.List<String> ids = select(
			"SELECT domain_id FROM XID WHERE object=? AND domain=? AND deleted='0'", getId(), domain);
		return ids.isEmpty() ? null : ids.get(0);
	}

	public void setXid(String domain, String value){
		update("UPDATE XID SET deleted='1' WHERE object=? AND domain=?", getId(), domain);
		update("INSERT INTO XID (ID, lastupdate, deleted, type, object, domain, domain_id) "
			+ "VALUES (?, ?, '0', ?, ?, ?, ?)", newId(),
			System.currentTimeMillis(), getClass().getName(), getId(), domain, value);
	}

	/** A stored "true"/"false" is a Boolean, anything else its text; null when not stored. */
	public Object getInfoElement(String key){
		String value = Details.get(getId(), key);
		if ("true".equals(value) || "false".equals(value)) {
			return Boolean.valueOf(value);
		}
		return value;
	}

	public void addSticker(Sticker sticker){
		removeSticker(sticker);
		update("INSERT INTO STICKERLINKS (ID, lastupdate, deleted, obj, etikette) VALUES (?, ?, '0', ?, ?)",
			newId(), System.currentTimeMillis(),
			getId(), sticker.getId());
	}

	public void removeSticker(Sticker sticker){
		update("DELETE FROM STICKERLINKS WHERE obj=? AND etikette=?", getId(), sticker.getId());
	}
}
