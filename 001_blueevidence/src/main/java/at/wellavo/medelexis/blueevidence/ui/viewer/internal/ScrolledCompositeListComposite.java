/*
 * Shows a vertically scrolling list of row widgets. Rows are created as children of the inner
 * container returned by getListComposite(), are stacked in a single-column GridLayout with no
 * margins or spacing, and are addressed by their child index. The component remembers one selected
 * row and reports selection changes to SWT.Selection listeners registered on itself, with that row
 * as the event's item and widget. Both the resize listener and the layout override recompute the
 * scroller's minimum size from the current client width, so rows fit the visible width and the
 * scrollbar covers their full height.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer.internal;

import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

public class ScrolledCompositeListComposite extends Composite {
	
	/**
	 * Captured at construction, so the list must be created on the UI thread, because
	 * Display.getCurrent() returns null on other threads.
	 */
	private Display display = Display.getCurrent();
	
	private ScrolledComposite scroller;
	private Composite container;
	private AbstractListComposite selectedItem;
	
	public ScrolledCompositeListComposite(Composite parent, int style){
		super(parent, style);
		
		setLayout(new FillLayout());
		
		scroller = new ScrolledComposite(this, SWT.V_SCROLL);
		container = new Composite(scroller, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		container.setLayout(layout);
		container.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		scroller.setContent(container);
		scroller.setExpandVertical(true);
		scroller.setExpandHorizontal(true);
		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle r = scroller.getClientArea();
				// The width is fixed to the client area and only the height is computed, so the
				// content never scrolls sideways.
				scroller.setMinSize(container.computeSize(r.width, SWT.DEFAULT));
			}
		});
	}
	
	@Override
	public void layout(boolean changed, boolean all){
		// Lays out the rows first so that the size computation below reflects rows that were added
		// or removed.
		container.layout();
		Rectangle r = scroller.getClientArea();
		scroller.setMinSize(container.computeSize(r.width, SWT.DEFAULT));
		super.layout(changed, all);
	}
	
	public Composite getListComposite(){
		return container;
	}
	
	public void showControl(Control control){
		scroller.showControl(control);
	}
	
	public int getItemCount(){
		return container.getChildren().length;
	}
	
	/**
	 * The given item itself is not changed here. It must be an AbstractListComposite or null,
	 * otherwise the cast throws, and listeners are notified on every call, even when the item was
	 * already selected.
	 */
	public void setSelection(Composite item){
		Control[] items = container.getChildren();
		for(Control control : items) {
			if(control != item && control instanceof AbstractListComposite) {
				((AbstractListComposite) control).setSelected(false);
			}
		}
		selectedItem = (AbstractListComposite) item;
		notifySelectionListeners(SWT.Selection, null);
	}
	
	/**
	 * Unlike setSelection, this fires no event. A disposed row is skipped but is still forgotten.
	 */
	public void deselectAll(){
		if(selectedItem != null && !selectedItem.isDisposed()) {
			selectedItem.setSelected(false);
		}
		selectedItem = null;
	}
	
	public int getSelectionIndex(){
		Control[] items = container.getChildren();
		for(int i = 0; i < items.length; i++) {
			if(selectedItem == items[i]) {
				return i;
			}
		}
		return -1;
	}
	
	public void removeAll(){
		Control[] items = container.getChildren();
		for(Control control : items) {
			control.setVisible(false);
			control.dispose();
		}
		container.layout();
	}
	
	public void remove(int ix){
		Control[] items = container.getChildren();
		Control control = items[ix];
		control.setVisible(false);
		control.dispose();
		
		container.layout();
	}
	
	/**
	 * Moves the item in front of the row at ix, so the item takes index ix and the old row shifts
	 * down by one; nothing is removed.
	 */
	public void setItem(int ix, AbstractListComposite item){
		Control[] items = container.getChildren();
		Control control = items[ix];
		item.moveAbove(control);
		container.layout();
	}
	
	public AbstractListComposite getItem(int ix){
		Control[] items = container.getChildren();
		return (AbstractListComposite) items[ix];
	}
	
	protected void notifySelectionListeners(int eventType, Event event){
		if(event == null) {
			event = new Event();
		}
		event.type = eventType;
		event.display = display;
		event.item = selectedItem;
		event.widget = selectedItem;
		notifyListeners(eventType, event);
	}
	
	public void openContextMenu(){
		Menu menu = container.getMenu();
		if (menu != null) {
			menu.setVisible(true);
		}
	}
}
