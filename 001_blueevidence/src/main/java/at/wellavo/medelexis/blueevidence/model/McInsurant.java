/*
 * Binds one insurant element, mapping each field by name. LocalMcInsurant keeps the fields from
 * href through insurancenumber and saves id as mcid, but it does not keep the personal fields
 * below.
 */
package at.wellavo.medelexis.blueevidence.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class McInsurant {
	public String href;
	public String id;
	
	public String zsr;
	public String gatekeeper;
	public String insurance;
	public String product;
	public String insurantnumber;
	public String insurancenumber;
	
	public String firstname;
	public String lastname;
	public String birthdate;
	public String zip;
	public String gender;
}
