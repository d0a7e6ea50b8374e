/*
 * Binds an mcstatus error body; InsurantsClient reads it from a failed response and returns the
 * mcinsurant entries it carries.
 */
package at.wellavo.medelexis.blueevidence.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mcstatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class McStatus {
	@XmlElement(name = "mcinsurant")
	public ArrayList<McInsurant> insurants = new ArrayList<McInsurant>();
}
