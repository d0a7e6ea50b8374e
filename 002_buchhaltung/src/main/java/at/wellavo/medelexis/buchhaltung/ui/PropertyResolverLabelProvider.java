/*
 * Turns a PropertyResolver into a German label by checking its type (MONTH, LAST_MONTH, BOOLEAN)
 * and then its subtype. Any pair not handled, a non-resolver element or null yields "unbekannt".
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver;

import org.eclipse.jface.viewers.LabelProvider;

public class PropertyResolverLabelProvider extends LabelProvider {
	
	@Override
	public String getText(Object element){
		if (element instanceof PropertyResolver) {
			PropertyResolver property = (PropertyResolver) element;
			if (property.getType() == PropertyResolver.Type.MONTH) {
				if (property.getSubType() == PropertyResolver.SubType.DAY_AFTER_START) {
					// A positive day is shown in brackets, so day 5 gives "Der [5] Tag des
					// Monats"; zero or below shows the "xte" placeholder.
					if (property.getDayAfterStart() > 0) {
						return new StringBuilder("Der [").append(property.getDayAfterStart())
							.append("] Tag des Monats").toString();
					} else {
						return "Der xte Tag des Monats";
					}
				} else if (property.getSubType() == PropertyResolver.SubType.FIRST_DAY) {
					return "Der erste Tag des Monats";
				} else if (property.getSubType() == PropertyResolver.SubType.LAST_DAY) {
					return "Der letzte Tag des Monats";
				}
			} else if (property.getType() == PropertyResolver.Type.LAST_MONTH) {
				// Same rules as MONTH, worded for the previous month.
				if (property.getSubType() == PropertyResolver.SubType.DAY_AFTER_START) {
					if (property.getDayAfterStart() > 0) {
						return new StringBuilder("Der [").append(property.getDayAfterStart())
							.append("] Tag des Vormonats").toString();
					} else {
						return "Der xte Tag des Vormonats";
					}
				} else if (property.getSubType() == PropertyResolver.SubType.FIRST_DAY) {
					return "Der erste Tag des Vormonats";
				} else if (property.getSubType() == PropertyResolver.SubType.LAST_DAY) {
					return "Der letzte Tag des Vormonats";
				}
			} else if (property.getType() == PropertyResolver.Type.BOOLEAN) {
				if (property.getSubType() == PropertyResolver.SubType.TRUE) {
					return "Wahr";
				} else if (property.getSubType() == PropertyResolver.SubType.FALSE) {
					return "Falsch";
				}
			}
		}
		
		// Also reached when a known type meets a subtype it does not handle, for example BOOLEAN
		// with FIRST_DAY.
		return "unbekannt";
	}
}
