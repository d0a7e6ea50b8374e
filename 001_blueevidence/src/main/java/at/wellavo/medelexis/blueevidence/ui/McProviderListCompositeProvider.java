/*
 * Plugs McProviderListComposite into a CompositeListViewer by building one provider card per
 * element under the inherited parent.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractCompositeProvider;
import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;
import at.wellavo.medelexis.blueevidence.ui.viewer.CompositeListViewer;

import org.eclipse.swt.SWT;

public class McProviderListCompositeProvider extends AbstractCompositeProvider {

	public McProviderListCompositeProvider(CompositeListViewer viewer) {
		super(viewer);
	}

	@Override
	public AbstractListComposite getComposite(Object element) {
		return new McProviderListComposite(element, parent, SWT.NONE);
	}

}
