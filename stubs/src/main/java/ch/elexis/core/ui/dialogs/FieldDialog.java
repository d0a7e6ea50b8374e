// Part of the host UI stand-ins: a dialog with one labelled text field per column of an entity,
// the base of the host's edit dialogs below.
package ch.elexis.core.ui.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ch.elexis.data.PersistentObject;

abstract class FieldDialog extends TitleAreaDialog {
	private final String title;
	private final String[] labels;
	/** The column each field edits. */
	protected final String[] columns;
	/** The text of each field, set when the dialog opens and read back on OK. */
	protected final String[] values;
	private Text[] texts;

	FieldDialog(Shell shell, String title, String[] labels, String[] columns){
		super(shell);
		this.title = title;
		this.labels = labels;
		this.columns = columns;
		this.values = new String[labels.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = "";
		}
	}

	/** Fills the fields from the object's columns. */
	protected void read(PersistentObject object){
		for (int i = 0; i < columns.length; i++) {
			values[i] = object.get(columns[i]);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent){
		setTitle(title);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite ret = new Composite(area, SWT.NONE);
		ret.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ret.setLayout(new GridLayout(2, false));
		texts = new Text[labels.length];
		for (int i = 0; i < labels.length; i++) {
			new Label(ret, SWT.NONE).setText(labels[i]);
			texts[i] = new Text(ret, SWT.BORDER);
			texts[i].setText(values[i]);
			texts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		return ret;
	}

	@Override
	protected void okPressed(){
		for (int i = 0; i < texts.length; i++) {
			values[i] = texts[i].getText().trim();
		}
		super.okPressed();
	}
}
