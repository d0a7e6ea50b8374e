/*
 * Wraps the providers root element and collects each provider child into a list that starts empty.
 */
package at.wellavo.medelexis.blueevidence.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "providers")
@XmlAccessorType(XmlAccessType.FIELD)
public class McProviders {
	@XmlElement(name = "provider")
	public ArrayList<McProvider> providers = new ArrayList<McProvider>();
}
