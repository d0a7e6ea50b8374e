/*
 * Plugs McInsurantListComposite into a CompositeListViewer by building one card per element under
 * the parent inherited from the provider base class.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractCompositeProvider;
import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;
import at.wellavo.medelexis.blueevidence.ui.viewer.CompositeListViewer;

import org.eclipse.swt.SWT;

public class McInsurantListCompositeProvider extends AbstractCompositeProvider {

	public McInsurantListCompositeProvider(CompositeListViewer viewer) {
		super(viewer);
	}

	@Override
	public AbstractListComposite getComposite(Object element) {
		return new McInsurantListComposite(element, parent, SWT.NONE);
	}

}
