/*
 * A JFace StructuredViewer that shows each input element as its own composite row inside a
 * ScrolledCompositeListComposite. listMap holds the elements in display order and must stay
 * index-aligned with the scrolled composite's items, so every insert and remove changes both at
 * the same index, together with mapElement or unmapElement. Rows come from an ICompositeProvider,
 * which defaults to SimpleCompositeProvider. A new row's position follows the viewer comparator
 * through a binary search, or the row is appended when there is no comparator. Selection is
 * single: only the first requested element is applied, and only the selected index is read back.
 */
package at.wellavo.medelexis.blueevidence.ui.viewer;

import at.wellavo.medelexis.blueevidence.ui.viewer.internal.ScrolledCompositeListComposite;
import at.wellavo.medelexis.blueevidence.ui.viewer.internal.SimpleComposite;
import at.wellavo.medelexis.blueevidence.ui.viewer.internal.SimpleCompositeProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class CompositeListViewer extends StructuredViewer {
	
	private ICompositeProvider compositeProvider = null;
	
	private List<Object> listMap = new ArrayList<Object>();
	
	private ScrolledCompositeListComposite scrolledCompositeList;
	
	public CompositeListViewer(final Composite parent){
		this(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	}
	
	public CompositeListViewer(final Composite parent, int style){
		this(new ScrolledCompositeListComposite(parent, style));
	}
	
	public CompositeListViewer(ScrolledCompositeListComposite composite){
		super();
		scrolledCompositeList = composite;
		hookControl(composite);
	}
	
	@Override
	protected Widget doFindInputItem(Object element){
		// Matches only when the element equals the root and the root itself is shown as a row.
		if (element != null && equals(element, getRoot()) && listMapContains(element)) {
			return scrolledCompositeList.getItem(getElementIndex(element));
		}
		return null;
	}
	
	@Override
	protected Widget doFindItem(Object element){
		if (element != null && listMapContains(element)) {
			return scrolledCompositeList.getItem(getElementIndex(element));
		}
		return null;
	}
	
	private boolean listMapContains(Object element){
		if (getElementIndex(element) != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * The passed widget is ignored. The row is found by the element's index and told to refresh
	 * through elementChanged, and elements that are not shown are skipped.
	 */
	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap){
		if (element != null) {
			int ix = getElementIndex(element);
			
			if (ix >= 0) {
				scrolledCompositeList.getItem(ix).elementChanged();
			}
		}
	}
	
	@Override
	protected List getSelectionFromWidget(){
		
		// A selection index that is negative or out of range gives an empty list because
		// getElementAt bounds-checks it.
		int index = scrolledCompositeList.getSelectionIndex();
		ArrayList list = new ArrayList();
		Object e = getElementAt(index);
		if (e != null) {
			list.add(e);
		}
		
		return list;
	}
	
	public Object getElementAt(int index){
		if (index >= 0 && index < listMap.size()) {
			return listMap.get(index);
		}
		return null;
	}
	
	@Override
	protected void internalRefresh(Object element){
		Control list = getControl();
		// A null element or the root triggers a full rebuild, and any other element only refreshes
		// its own row.
		if (element == null || equals(element, getRoot())) {
			if (listMap != null) {
				listMap.clear();
			}
			unmapAllElements();
			Object[] children = null;
			
			// Redraw is turned off while rows are rebuilt and is restored in the finally block
			// even if creating a row throws.
			list.setRedraw(false);
			try {
				
				scrolledCompositeList.removeAll();
				children = getSortedChildren(getRoot());
				add(children);
			} finally {
				list.setRedraw(true);
			}
			
		} else {
			doUpdateItem(list, element, true);
		}
		// Runs after both a full rebuild and a single-row update so that changed row sizes take
		// effect.
		scrolledCompositeList.layout();
	}
	
	@Override
	public void reveal(Object element){
		Assert.isNotNull(element);
		
		int index = getElementIndex(element);
		if (index == -1) {
			return;
		}
		
		// findItem returns the row composite mapped to the element, which is scrolled into view.
		scrolledCompositeList.showControl((Control) findItem(element));
	}
	
	@Override
	protected void setSelectionToWidget(List in, boolean reveal){
		// A null or empty selection clears it. Otherwise only in.get(0) is applied, and an element
		// with no row also clears the selection.
		if (in == null || in.size() == 0) {
			scrolledCompositeList.deselectAll();
		} else {
			
			Object element = in.get(0);
			AbstractListComposite item = (AbstractListComposite) findItem(element);
			if (item != null) {
				item.setSelected(true);
				if (reveal) {
					scrolledCompositeList.showControl(item);
				}
			} else {
				scrolledCompositeList.deselectAll();
			}
		}
	}
	
	@Override
	public Control getControl(){
		return scrolledCompositeList;
	}
	
	public Composite getComposite(){
		return scrolledCompositeList;
	}
	
	public Composite getListComposite(){
		return scrolledCompositeList.getListComposite();
	}
	
	@Override
	protected void inputChanged(Object input, Object oldInput){
		// Rows are appended in the order returned by getSortedChildren, so item i and listMap
		// index i refer to the same element.
		listMap.clear();
		Object[] children = getSortedChildren(getRoot());
		int size = children.length;
		
		scrolledCompositeList.removeAll();
		for (int i = 0; i < size; i++) {
			Object element = children[i];
			
			Composite item = addCompositeProviderComposite(getCompositeProvider(), element);
			
			listMap.add(element);
			
			mapElement(element, item);
		}
		scrolledCompositeList.layout();
	}
	
	public void add(Object element){
		add(new Object[] {
			element
		});
	}
	
	/**
	 * Filters drop rejected elements. Each remaining element gets its index computed against the
	 * rows already present, including those added earlier in the same call.
	 */
	public void add(Object[] elements){
		assertElementsNotNull(elements);
		elements = filter(elements);
		ICompositeProvider compositeProvider = getCompositeProvider();
		for (int i = 0; i < elements.length; i++) {
			Object element = elements[i];
			int ix = indexForElement(element);
			insertItem(compositeProvider, element, ix);
		}
		
	}
	
	public void insert(Object element, int position){
		// The requested position is honoured only with no comparator and no filters. Otherwise it
		// is ignored and add chooses the index.
		if ((getComparator() == null) && (!hasFilters())) {
			insertItem(getCompositeProvider(), element, position);
		} else {
			add(element);
		}
	}
	
	public void remove(final Object[] elements){
		assertElementsNotNull(elements);
		if (elements.length == 0) {
			return;
		}
		// Wrapping the removal in preservingSelection lets the viewer restore the selection
		// afterwards.
		preservingSelection(new Runnable() {
			@Override
			public void run(){
				internalRemove(elements);
			}
		});
	}
	
	public void remove(Object element){
		remove(new Object[] {
			element
		});
	}
	
	private void internalRemove(final Object[] elements){
		
		Object input = getInput();
		int ix;
		for (int i = 0; i < elements.length; i++) {
			// Removing the input itself clears the whole viewer and skips the remaining elements.
			if (equals(elements[i], input)) {
				setInput(null);
				return;
			}
			ix = getElementIndex(elements[i]);
			if (ix >= 0) {
				// The row and the listMap entry are removed at the same index to keep them
				// aligned, and elements that are not shown are skipped.
				scrolledCompositeList.remove(ix);
				
				listMap.remove(ix);
				unmapElement(elements[i]);
			}
		}
	}
	
	/**
	 * Binary search over the rows. Bounds come from the item count while values are read from
	 * listMap, which relies on the two staying aligned.
	 */
	protected int indexForElement(Object element){
		
		ViewerComparator comparator = getComparator();
		if (comparator == null) {
			return scrolledCompositeList.getItemCount();
		}
			
		
		int min = 0, max = scrolledCompositeList.getItemCount() - 1;
		
		while (min <= max) {
			int mid = (min + max) / 2;
			Object data = listMap.get(mid);
			int compare = comparator.compare(this, data, element);
			// On a tie the search walks forward past equal elements so the new one goes after
			// them. For example, inserting 3 into [1,3,3,5] first hits mid=1, then steps to index
			// 3, where 5 compares greater, and returns 3.
			if (compare == 0) {
				
				while ((compare == 0) && (++mid < scrolledCompositeList.getItemCount())) {
					data = listMap.get(mid);
					compare = comparator.compare(this, data, element);
				}
				return mid;
			}
			
			if (compare < 0) {
				min = mid + 1;
			} else {
				max = mid - 1;
			}
		}
		// With no tie, min is the insertion point. For example, inserting 4 into [1,3,5] moves min
		// to 2 and then max to 1, and returns 2.
		return min;
	}
	
	/**
	 * Returns element's index
	 * 
	 * @param element
	 * @return Index of first element that equals parameter in the viewer, or if not found -1
	 */
	protected int getElementIndex(Object element){
		
		// Without a comparer, equals via indexOf is used. With one, a linear scan returns the
		// first index the comparer accepts.
		IElementComparer comparer = getComparer();
		
		if (comparer == null) {
			return listMap.indexOf(element);
		}
		
		int size = listMap.size();
		for (int i = 0; i < size; ++i) {
			if (comparer.equals(element, listMap.get(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Creates the row, places it at index in the scrolled composite, then inserts the element into
	 * listMap at the same index and maps it.
	 */
	private void insertItem(ICompositeProvider compositeProvider, Object element, int index){
		AbstractListComposite item = addCompositeProviderComposite(compositeProvider, element);
		scrolledCompositeList.setItem(index, item);
		listMap.add(index, element);
		mapElement(element, item);
	}
	
	public void setCompositeProvider(ICompositeProvider compositeProvider){
		this.compositeProvider = compositeProvider;
	}
	
	public ICompositeProvider getCompositeProvider(){
		// The provider is created lazily on first use, so setCompositeProvider only affects rows
		// built after the call.
		if (compositeProvider == null) {
			compositeProvider = new SimpleCompositeProvider(scrolledCompositeList);
		}
		return compositeProvider;
	}
	
	private AbstractListComposite addCompositeProviderComposite(
		ICompositeProvider compositeProvider, Object element){
		AbstractListComposite composite = compositeProvider.getComposite(element);
		// A null row from the provider is replaced by a SimpleComposite with no element, so every
		// listMap entry still has a matching row.
		if (composite == null) {
			return new SimpleComposite(null, scrolledCompositeList, SWT.NONE);
		}
		return composite;
	}
}
