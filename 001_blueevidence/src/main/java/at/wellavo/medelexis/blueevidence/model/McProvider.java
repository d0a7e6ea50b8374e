/*
 * Binds one provider element, mapping each field by name.
 */
package at.wellavo.medelexis.blueevidence.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class McProvider {
	/**
	 * Excluded from XML binding, so it is never filled from a response and stays false until code
	 * sets it.
	 */
	@XmlTransient
	public boolean favorite = false;
	
	public String href;
	
	public String zsr;
	public String institution;
	public String city;
	public String zip;
}
