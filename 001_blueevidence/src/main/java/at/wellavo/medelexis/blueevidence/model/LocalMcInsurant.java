/*
 * Persists, through the Elexis PersistentObject layer, a local copy of a remote insurant record,
 * linked to a patient by patient ID. The static initializer registers the column mapping and
 * creates the table on first use, keeping a schema version in a reserved row. Records are created
 * from a Patient and an McInsurant, refreshed with updateData, and found again by patient with
 * getLocalMcInsurant. The string getters turn null columns into empty strings.
 */
package at.wellavo.medelexis.blueevidence.model;

import ch.elexis.data.Patient;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Query;
import ch.rgw.tools.VersionInfo;

import java.util.List;

public class LocalMcInsurant extends PersistentObject {
	protected static final String TABLENAME = "AT_WELLAVO_MEDELEXIS_LOCALMCINSURANT";
	protected static final String VERSION = "1.0.0";
	
	public static final String FLD_PATIENTID = "patientid";
	
	public static final String FLD_HREF = "href";
	public static final String FLD_MCID = "mcid";
	public static final String FLD_ZSR = "zsr";
	public static final String FLD_GATEKEEPER = "gatekeeper";
	public static final String FLD_INSURANCE = "insurance";
	public static final String FLD_PRODUCT = "product";
	public static final String FLD_INSURANTNUMBER = "insurantnumber";
	public static final String FLD_INSURANCENUMBER = "insurancenumber";
	
	/**
	 * Runs three statements: it creates the table, adds an index on patientid for the lookup in
	 * getLocalMcInsurant, and inserts a row with ID 'VERSION' whose patientid column holds the
	 * schema version, '1.0.0' here.
	 */
	protected static final String createDB="CREATE TABLE " + TABLENAME + "("
			+ "ID\t\t\t\t\tVARCHAR(25) PRIMARY KEY,"
			+ "lastupdate \t\t\tBIGINT," 
			+ "deleted\t\t\t\tCHAR(1) default '0',"
			+ FLD_PATIENTID + "            VARCHAR(25),"
			+ FLD_HREF + "          \t\tVARCHAR(255)," 
			+ FLD_MCID + "          \t\tVARCHAR(255)," 
			+ FLD_ZSR + "\t\t      \t\tVARCHAR(255)," 
			+ FLD_GATEKEEPER + "      \t\tVARCHAR(255)," 
			+ FLD_INSURANCE + "      \t\tVARCHAR(255)," 
			+ FLD_PRODUCT + "      \t\tVARCHAR(255)," 
			+ FLD_INSURANTNUMBER + "  \t\tVARCHAR(255)," 
			+ FLD_INSURANCENUMBER + "      VARCHAR(255)" 
			+ ");" 
			+ "CREATE INDEX IDX1 ON " + TABLENAME + " ("+FLD_PATIENTID+");"
			+ "INSERT INTO " + TABLENAME + " (ID, " + FLD_PATIENTID + ") VALUES ('VERSION','" + VERSION + "');";
	
	static {
		addMapping(TABLENAME, 
				FLD_PATIENTID,
				FLD_HREF,
				FLD_MCID,
				FLD_ZSR,
				FLD_GATEKEEPER,
				FLD_INSURANCE,
				FLD_PRODUCT,
				FLD_INSURANTNUMBER,
				FLD_INSURANCENUMBER
		);
		
		// The version row also serves as a first-run check: a state below 2 makes
		// createOrModifyTable run createDB. Otherwise the stored version string is compared, and
		// if it is older than VERSION, only that string is raised; the columns are not changed.
		LocalMcInsurant version = load("VERSION");
		if (version.state() < 2) {
			createOrModifyTable(createDB);
		} else {
			VersionInfo vi = new VersionInfo(version.get(FLD_PATIENTID));
			if (vi.isOlder(VERSION)) {
				version.set(FLD_PATIENTID, VERSION);
			}
		}
	}
	
	public static LocalMcInsurant load(String id){
		return new LocalMcInsurant(id);
	}
	
	protected LocalMcInsurant(String id){
		super(id);
	}
	
	public LocalMcInsurant(){}
	
	/**
	 * If either argument is null or the patient has no ID, the constructor returns before create,
	 * so nothing is written. The remote insurant's id is stored in the mcid column.
	 */
	public LocalMcInsurant(Patient patient, McInsurant insurant){
		if (patient == null || insurant == null)
			return;
		
		if (patient.getId() == null || patient.getId().isEmpty()) {
			return;
		}
		
		create(null);
		set(new String[] { FLD_PATIENTID, 
				FLD_GATEKEEPER,
				FLD_INSURANCE,
				FLD_INSURANCENUMBER,
				FLD_INSURANTNUMBER,
				FLD_MCID,
				FLD_ZSR,
				FLD_HREF,
				FLD_PRODUCT
		},new String[]{
				patient.getId(), 
				insurant.gatekeeper,
				insurant.insurance,
				insurant.insurancenumber,
				insurant.insurantnumber,
				insurant.id,
				insurant.zsr,
				insurant.href,
				insurant.product
		});
	}
	
	/**
	 * Refreshes the remote fields but leaves patientid and mcid as they are; insurant must not be
	 * null.
	 */
	public void updateData(McInsurant insurant){
		set(new String[] {
				FLD_GATEKEEPER,
				FLD_INSURANCE,
				FLD_INSURANCENUMBER,
				FLD_INSURANTNUMBER,
				FLD_ZSR,
				FLD_HREF,
				FLD_PRODUCT
		}, new String[]{
				insurant.gatekeeper,
				insurant.insurance,
				insurant.insurancenumber,
				insurant.insurantnumber,
				insurant.zsr,
				insurant.href,
				insurant.product
		});
	}
	
	/**
	 * Looks up rows by patient ID and returns the first match, or null when there is none. The
	 * query sets no order, so if one patient has several rows, this code does not fix which one is
	 * returned.
	 */
	public static LocalMcInsurant getLocalMcInsurant(Patient patient){
		Query<LocalMcInsurant> qbe = new Query<LocalMcInsurant>(LocalMcInsurant.class);
		qbe.add(LocalMcInsurant.FLD_PATIENTID, "=", patient.getId());
		List<LocalMcInsurant> found = qbe.execute();
		if (found.isEmpty()) {
			// no local insurant stored for this patient
			return null;
		} else {
			return found.get(0);
		}
	}
	
	/**
	 * Like the other string getters below, this returns an empty string instead of null when the
	 * column is unset.
	 */
	public String getGatekeeper(){
		String ret = get(FLD_GATEKEEPER);
		return ret != null ? ret : "";
	}
	
	public String getHref(){
		String ret = get(FLD_HREF);
		return ret != null ? ret : "";
	}
	
	public String getInsurance(){
		String ret = get(FLD_INSURANCE);
		return ret != null ? ret : "";
	}
	
	public String getInsurancenumber(){
		String ret = get(FLD_INSURANCENUMBER);
		return ret != null ? ret : "";
	}
	
	public String getInsurantnumber(){
		String ret = get(FLD_INSURANTNUMBER);
		return ret != null ? ret : "";
	}
	
	public String getMcId(){
		String ret = get(FLD_MCID);
		return ret != null ? ret : "";
	}
	
	public String getProduct(){
		String ret = get(FLD_PRODUCT);
		return ret != null ? ret : "";
	}
	
	public String getZsr(){
		String ret = get(FLD_ZSR);
		return ret != null ? ret : "";
	}
	
	public Patient getPatient(){
		return Patient.load(get(FLD_PATIENTID));
	}
	
	public void setGatekeeper(String gatekeeper){
		set(FLD_GATEKEEPER, gatekeeper);
	}
	
	public void setHref(String href){
		set(FLD_HREF, href);
	}
	
	public void setInsurance(String insurance){
		set(FLD_INSURANCE, insurance);
	}
	
	public void setInsurancenumber(String insurancenumber){
		set(FLD_INSURANCENUMBER, insurancenumber);
	}
	
	public void setInsurantnumber(String insurantnumber){
		set(FLD_INSURANTNUMBER, insurantnumber);
	}
	
	public void setMcId(String mcId){
		set(FLD_MCID, mcId);
	}
	
	public void setProduct(String product){
		set(FLD_PRODUCT, product);
	}
	
	@Override
	public String getLabel(){
		// Loads the patient from the stored patient ID and appends the insurance and insurant
		// number to that patient's label.
		return getPatient().getLabel() + " insurance " + getInsurance() + " insurantnumber " + getInsurantnumber();
	}
	
	@Override
	protected String getTableName() {
		return TABLENAME;
	}
}
