/*
 * Base class for composite providers that keeps the parent composite in which new list rows are
 * created, taken either directly or from a viewer's scrolled composite.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCompositeProvider implements ICompositeProvider {
	
	protected Composite parent;
	
	public AbstractCompositeProvider(CompositeListViewer viewer){
		this.parent = viewer.getComposite();
	}
	
	public AbstractCompositeProvider(Composite parent){
		this.parent = parent;
	}
}
