/*
 * Links another persistent object's id to an encoded set of VatInfo flags, one row per link in its
 * own table. A row with ID "VERSION", whose objectid column holds the schema version, drives the
 * static setup. That setup creates the table on first load or updates the stored version.
 * getObjVatInfo reads the links for an object.
 */
package at.wellavo.medelexis.vat_ch.persistence;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Query;
import ch.rgw.tools.VersionInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ObjVatInfo extends PersistentObject {
	
	protected static final String TABLENAME = "AT_WELLAVO_MEDELEXIS_VAT_CH";
	protected static final String VERSION = "1.0.0";
	public static final String FLD_OBJECTID = "objectid";
	public static final String FLD_VATINFO = "vatinfo";
	
	static {
		addMapping(TABLENAME, new String[] {
			FLD_OBJECTID,
			FLD_VATINFO
		});
		
		// A state below DELETED means the VERSION row does not exist, so createDB builds the
		// table, its index and that row.
		ObjVatInfo version = load("VERSION");
		if (version.state() < PersistentObject.DELETED) {
			createOrModifyTable(ObjVatInfo.createDB);
		} else {
			VersionInfo vi = new VersionInfo(version.get(FLD_OBJECTID));
			// Only the stored version string is rewritten; no columns change.
			if (vi.isOlder(VERSION)) {
				// Update for Version 1.0.0
				version.set(FLD_OBJECTID, VERSION);
			}
		}
	}
	
	public static ObjVatInfo load(String id){
		return new ObjVatInfo(id);
	}
	
	protected ObjVatInfo(String id){
		super(id);
	}
	
	public ObjVatInfo(){
		
	}
	
	public ObjVatInfo(PersistentObject obj, EnumSet<IVerrechenbar.VatInfo> info)
		throws IllegalArgumentException{
		if (obj == null || info == null) {
			throw new IllegalArgumentException();
		}
		// create runs before set so that the row exists to receive both values.
		create(null);
		set(new String[] {
			FLD_OBJECTID, FLD_VATINFO
		}, obj.getId(), IVerrechenbar.VatInfo.encodeAsString(info));
	}
	
	public EnumSet<IVerrechenbar.VatInfo> getVatInfo(){
		
		return IVerrechenbar.VatInfo.decodeFromString(get(FLD_VATINFO));
	}
	
	public void setVatInfo(EnumSet<IVerrechenbar.VatInfo> info){
		set(FLD_VATINFO, IVerrechenbar.VatInfo.encodeAsString(info));
	}
	
	@Override
	public String getLabel(){
		return get(FLD_VATINFO);
	}
	
	@Override
	protected String getTableName(){
		return TABLENAME;
	}
	
	protected static final String createDB = "CREATE TABLE " + TABLENAME + "("
		+ "ID\t\t\t\t\tVARCHAR(25) PRIMARY KEY," + "lastupdate \t\t\tBIGINT,"
		+ "deleted\t\t\t\tCHAR(1) default '0'," + FLD_OBJECTID
		+ "\t            VARCHAR(80)," + FLD_VATINFO + "      "
		+ "\t\tVARCHAR(255));" + "CREATE INDEX IDX1 ON " + TABLENAME + " ("
		+ FLD_OBJECTID + ");" + "INSERT INTO " + TABLENAME + " (ID, "
		+ FLD_OBJECTID + ") VALUES ('VERSION','" + VERSION + "');";
	
	/**
	 * Every matching row is returned, so several links for one object all appear; the list is
	 * empty when there are none.
	 */
	public static List<ObjVatInfo> getObjVatInfo(PersistentObject obj){
		List<ObjVatInfo> ret = new ArrayList<ObjVatInfo>();
		Query<ObjVatInfo> qbe = new Query<ObjVatInfo>(ObjVatInfo.class);
		qbe.add(FLD_OBJECTID, Query.EQUALS, obj.getId());
		ret.addAll(qbe.execute());
		return ret;
	}
}
