// Stand-in for the statistics framework's property widget: a composite (two-column grid) with a
// label and a control, made by subclasses.
package ch.unibe.iam.scg.archie.ui.widgets;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ch.unibe.iam.scg.archie.model.RegexValidation;

public abstract class AbstractWidget extends Composite {
	protected Label label;
	protected Control control;
	protected GridLayout layout;
	protected final RegexValidation regex;

	public AbstractWidget(Composite parent, int style, String labelText, RegexValidation regex){
		super(parent, style);
		this.regex = regex;
		layout = new GridLayout(2, false);
		setLayout(layout);
	}

	public abstract Object getValue();

	public abstract void setValue(Object value);

	public abstract void setDescription(String description);

	public abstract boolean isValid();
}
