/*
 * Creates a new SimpleComposite row for each element, parented to the provider's composite with
 * SWT.NONE.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer.internal;

import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractCompositeProvider;
import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SimpleCompositeProvider extends AbstractCompositeProvider {
	
	public SimpleCompositeProvider(Composite parent){
		super(parent);
	}
	
	@Override
	public AbstractListComposite getComposite(Object element){
		return new SimpleComposite(element, parent, SWT.NONE);
	}
}
