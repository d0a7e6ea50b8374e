// Stand-in for the host's contact chooser ch.elexis.core.ui.dialogs.KontaktSelektor: lists the
// contacts of the class, sorted by the given field, and gives the chosen one.
package ch.elexis.core.ui.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ch.elexis.data.PersistentObject;
import ch.elexis.data.Query;

public class KontaktSelektor extends TitleAreaDialog {
	private final String title;
	private final String message;
	private final List<? extends PersistentObject> contacts;
	private ListViewer viewer;
	private Object selection;

	public KontaktSelektor(Shell shell, Class<? extends PersistentObject> clazz, String title,
		String message, String sortField){
		super(shell);
		this.title = title;
		this.message = message;
		Query<? extends PersistentObject> query = new Query<>(clazz);
		query.orderBy(false, sortField);
		contacts = query.execute();
	}

	@Override
	protected Control createDialogArea(Composite parent){
		setTitle(title);
		setMessage(message);
		Composite area = (Composite) super.createDialogArea(parent);
		viewer = new ListViewer(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(contacts);
		viewer.addDoubleClickListener(e -> okPressed());
		return area;
	}

	@Override
	protected void okPressed(){
		selection = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		super.okPressed();
	}

	/** The chosen contact, or null. */
	public Object getSelection(){
		return selection;
	}
}
