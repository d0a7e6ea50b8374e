// Stand-in for the host's sticker entity ch.elexis.data.Sticker (table STICKER; links to the
// objects that carry it in STICKERLINKS).
package ch.elexis.data;

public class Sticker extends PersistentObject {
	protected Sticker(String id){
		super(id);
	}

	public static Sticker load(String id){
		return new Sticker(id);
	}

	@Override
	protected String getTableName(){
		return "STICKER";
	}

	@Override
	public String getLabel(){
		return get("Name");
	}
}
