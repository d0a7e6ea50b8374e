/*
 * A list row that shows its element's toString() in a label filling the row, and recolors both row
 * and label when selected: the list selection color when on, the widget background color when off.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer.internal;

import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SimpleComposite extends AbstractListComposite {
	private Label text;
	
	public SimpleComposite(Object element, Composite parent, int style){
		super(element, parent, style);
		setLayout(new FillLayout());
		
		text = new Label(this, style);
		initListeners();
		
		// With a null element the label stays empty.
		if(element != null) {
			text.setText(element.toString());
		}
	}
	
	@Override
	public void setSelected(boolean selected){
		super.setSelected(selected);
		if(selected) {
			setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
			text.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
		} else {
			setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			text.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
	}
	
	@Override
	protected void elementChanged(){
		// Skips the update once the label is disposed, so element changes that arrive after the
		// row was removed are ignored.
		if(!text.isDisposed()) {
			text.setText(element.toString());
		}
	}
	
}
