/*
 * Supplies the row composite for one viewer element, and a null return makes the viewer use a
 * placeholder row.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer;

public interface ICompositeProvider {
	
	public AbstractListComposite getComposite(Object object);
}
