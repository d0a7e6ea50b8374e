/*
 * Wraps a list response: the mcinsurants root element holds repeated mcinsurant elements. The list
 * starts empty, so a response with no entries gives an empty list.
 */
package at.wellavo.medelexis.blueevidence.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mcinsurants")
@XmlAccessorType(XmlAccessType.FIELD)
public class McInsurants {
	@XmlElement(name = "mcinsurant")
	public ArrayList<McInsurant> insurants = new ArrayList<McInsurant>();
}
