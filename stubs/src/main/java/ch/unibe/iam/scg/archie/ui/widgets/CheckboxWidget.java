// Stand-in for the statistics framework's check box widget; its value is a Boolean.
package ch.unibe.iam.scg.archie.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ch.unibe.iam.scg.archie.model.RegexValidation;

public class CheckboxWidget extends AbstractWidget {
	public CheckboxWidget(Composite parent, int style, String labelText, RegexValidation regex){
		super(parent, style, labelText, regex);
		label = new Label(this, SWT.NONE);
		label.setText(labelText);
		control = new Button(this, SWT.CHECK);
	}

	@Override
	public Object getValue(){
		return ((Button) control).getSelection();
	}

	@Override
	public void setValue(Object value){
		((Button) control).setSelection(Boolean.TRUE.equals(value));
	}

	@Override
	public void setDescription(String description){
		control.setToolTipText(description);
	}

	@Override
	public boolean isValid(){
		return true;
	}
}
