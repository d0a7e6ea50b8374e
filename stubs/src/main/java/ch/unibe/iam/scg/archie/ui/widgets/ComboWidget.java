// Stand-in for the statistics framework's choice widget: a label and a read-only combo.
package ch.unibe.iam.scg.archie.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ch.unibe.iam.scg.archie.model.RegexValidation;

public class ComboWidget extends AbstractWidget {
	public ComboWidget(Composite parent, int style, String labelText, RegexValidation regex){
		super(parent, style, labelText, regex);
		label = new Label(this, SWT.NONE);
		label.setText(labelText);
		control = new Combo(this, SWT.READ_ONLY);
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public void setItems(String[] items){
		((Combo) control).setItems(items);
		((Combo) control).select(0);
	}

	@Override
	public Object getValue(){
		return ((Combo) control).getText();
	}

	/** Selects the item with that text, if there is one. */
	@Override
	public void setValue(Object value){
		int index = ((Combo) control).indexOf(String.valueOf(value));
		if (index >= 0) {
			((Combo) control).select(index);
		}
	}

	@Override
	public void setDescription(String description){
		control.setToolTipText(description);
	}

	@Override
	public boolean isValid(){
		return ((Combo) control).getSelectionIndex() >= 0;
	}
}
