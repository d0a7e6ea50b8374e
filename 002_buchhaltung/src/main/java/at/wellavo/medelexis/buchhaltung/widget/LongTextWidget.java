/*
 * A labelled, multi-line, wrapping text box for an Archie parameter form. The constructor builds
 * the label and the box, and getValue and setValue read and write the box's text directly.
 */
package at.wellavo.medelexis.buchhaltung.widget;

import ch.unibe.iam.scg.archie.model.RegexValidation;
import ch.unibe.iam.scg.archie.ui.widgets.AbstractWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LongTextWidget extends AbstractWidget {
	
	public LongTextWidget(final Composite parent, final int style, final String labelText, final RegexValidation regex){
	 super(parent, style, labelText, regex);
	 label = new Label(this, SWT.NONE);
	 label.setText(labelText);
	
	 layout.horizontalSpacing = 20;
	
	 control = new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP);
	 GridData layoutData = new GridData(SWT.FILL,SWT.CENTER,true,false);
	 // The hints ask for a 200 by 100 pixel box. It fills the width but does not grab extra
	 // height.
	 layoutData.widthHint = 200;
	 layoutData.heightHint = 100;
	 control.setLayoutData(layoutData);
	}
	
	@Override
	public Object getValue(){
	 return ((Text)control).getText();
	}
	
	@Override
	public void setValue(final Object value){
	 ((Text)control).setText((String)value);
	}
	
	@Override
	public void setDescription(final String description){
	 ((Text)control).setToolTipText(description);
	}
	
	@Override
	public boolean isValid(){
	 // Any text is accepted, including empty text.
	 return true;
	}
}
