// Stand-in for the statistics framework's text widget (used for dates): a label and a text field,
// valid when its regex (if any) matches.
package ch.unibe.iam.scg.archie.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ch.unibe.iam.scg.archie.model.RegexValidation;

public class TextWidget extends AbstractWidget {
	public TextWidget(Composite parent, int style, String labelText, RegexValidation regex){
		super(parent, style, labelText, regex);
		label = new Label(this, SWT.NONE);
		label.setText(labelText);
		control = new Text(this, SWT.BORDER);
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	@Override
	public Object getValue(){
		return ((Text) control).getText();
	}

	@Override
	public void setValue(Object value){
		((Text) control).setText(value == null ? "" : value.toString());
	}

	@Override
	public void setDescription(String description){
		control.setToolTipText(description);
	}

	@Override
	public boolean isValid(){
		return regex == null || regex.isValid(((Text) control).getText());
	}
}
