/*
 * Represents one row of a composite list that wraps a single element. The row's SWT parent is the
 * inner list composite of a ScrolledCompositeListComposite, while the row keeps the scrolled
 * composite itself for selection and context menus. Subclasses build their child controls and must
 * then call initListeners, so that a click on any child selects the row, a non-left button opens
 * the context menu and a double-click is forwarded to the inner list composite.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer;

import at.wellavo.medelexis.blueevidence.ui.viewer.internal.ScrolledCompositeListComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

public abstract class AbstractListComposite extends Composite {
	
	protected Composite listComposite;
	protected SelectionPropagationListener selectionListener =
		new SelectionPropagationListener();
	protected ContextMenuMouseListener contextMenuListener =
		new ContextMenuMouseListener();
	protected DoubleClickMouseListener doubleClickListener =
		new DoubleClickMouseListener();
	protected Object element;
	
	/**
	 * selection state of this list item
	 */
	boolean selected = false;
	
	public AbstractListComposite(final Object element, final Composite parent, final int style){
		// parent must be a ScrolledCompositeListComposite, or the cast throws ClassCastException.
		// The widget is created in its inner list, while the listComposite field holds the outer
		// scrolled composite.
		super(((ScrolledCompositeListComposite) parent).getListComposite(), style);
		this.listComposite = parent;
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.element = element;
		
	}
	
	protected abstract void elementChanged();
	
	/**
	 * Acts only on a change of state. Selecting registers this row with the scrolled composite
	 * through setSelection, and deselecting only clears the flag.
	 */
	public void setSelected(boolean selected){
		if (this.selected != selected) {
			if (selected) {
				((ScrolledCompositeListComposite) listComposite).setSelection(AbstractListComposite.this);
			}
			this.selected = selected;
		}
	}
	
	/**
	 * Attaches all three listeners to the children present at the time of the call, so children
	 * added later get none of them.
	 */
	protected void initListeners(){
		for (Control control : getChildren()) {
			control.addMouseListener(selectionListener);
			control.addMouseListener(contextMenuListener);
			control.addMouseListener(doubleClickListener);
		}
	}
	
	@Override
	public void dispose(){
		// Removes the same listeners from the children before the widget tree is disposed.
		for (Control control : getChildren()) {
			control.removeMouseListener(selectionListener);
			control.removeMouseListener(contextMenuListener);
			control.removeMouseListener(doubleClickListener);
		}
		super.dispose();
	}
	
	@Override
	public void setMenu(Menu menu){
		super.setMenu(menu);
		for (Control control : getChildren()) {
			control.setMenu(menu);
		}
	}
	
	protected class SelectionPropagationListener extends MouseAdapter {
		
		@Override
		public void mouseUp(MouseEvent e){
			AbstractListComposite.this.setSelected(true);
		}
	}
	
	protected class ContextMenuMouseListener extends MouseAdapter {
		
		@Override
		public void mouseUp(MouseEvent e){
			// Any button other than 1 (left) opens the context menu, and the selection listener
			// selects the row on the same mouseUp.
			if (e.button != 1) {
				((ScrolledCompositeListComposite) listComposite).openContextMenu();
			}
		}
	}
	
	protected class DoubleClickMouseListener extends MouseAdapter {
		
		@Override
		public void mouseDoubleClick(MouseEvent e){
			Composite parentComposite = ((ScrolledCompositeListComposite) listComposite).getListComposite();
			Event event = new Event();
			event.button = e.button;
			
			// translate the click position from the child control to the list composite
			Point relativePos = new Point(e.x, e.y);
			// Coordinates are converted from the clicked child into the list composite. For
			// example, with the child's origin at (10,40) in the list, a click at (5,3) becomes
			// (15,43).
			Point parentPosition =
				Display.getCurrent().map((Control) e.widget, parentComposite, relativePos);
			event.x = parentPosition.x;
			event.y = parentPosition.y;
			
			// The synthetic event lets listeners on the list composite react to double-clicks made
			// on any row's children.
			parentComposite.notifyListeners(SWT.MouseDoubleClick, event);
		}
	}
	
}
