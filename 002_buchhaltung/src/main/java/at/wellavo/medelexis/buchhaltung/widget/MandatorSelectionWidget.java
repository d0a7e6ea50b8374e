/*
 * A labelled grid of check boxes, two per row, from which the user picks any subset of the
 * mandators stored in the database. The constructor runs one query and builds a box for each
 * result, so the choices are fixed when the widget is created. getValue gathers the mandators of
 * the ticked boxes, and setValue ticks boxes by membership in a list.
 */
package at.wellavo.medelexis.buchhaltung.widget;

import ch.elexis.data.Mandant;
import ch.elexis.data.Query;
import ch.unibe.iam.scg.archie.model.RegexValidation;
import ch.unibe.iam.scg.archie.ui.widgets.AbstractWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MandatorSelectionWidget extends AbstractWidget {
	
	/**
	 * Kept in query order, so getValue returns the selected mandators in that order.
	 */
	private List<Button> mandatorChecks;
	
	public MandatorSelectionWidget(final Composite parent, final int style,
		final String labelText, final RegexValidation regex){
	 super(parent, style, labelText, regex);
	 label = new Label(this, SWT.NONE);
	 label.setText(labelText);
	
	 control = new Composite(this, SWT.NONE);
	 ((Composite) control).setLayout(new GridLayout(2, true));
	 control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	 
	 mandatorChecks = new ArrayList<Button>();
	 
	 // one check box per mandator, the mandator is kept as the button's data
	 Query<Mandant> qbe = new Query<Mandant>(Mandant.class);
	 List<Mandant> mandanten = qbe.execute();
	 for (Mandant mandant : mandanten) {
		 Button btn = new Button((Composite) control, SWT.CHECK);
		 btn.setText(mandant.getLabel(false));
		 btn.setData(mandant);
		 btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		 mandatorChecks.add(btn);
	}
	// The parent is laid out again because the number of boxes is known only after the query.
	parent.layout();
	}
	
	@Override
	public Object getValue(){
		List<Mandant> ret = new ArrayList<Mandant>();
		for (Button button : mandatorChecks) {
			if (button.getSelection()) {
				ret.add((Mandant) button.getData());
			}
		}
		return ret;
	}
	
	@Override
	public void setValue(final Object value){
		// A value that is not a list is ignored and leaves every box unchanged.
		if(value instanceof List<?>) {
			List<Mandant> selection = (List<Mandant>) value;
			for (Button button : mandatorChecks) {
				Mandant mandant = ((Mandant) button.getData());
				// Boxes whose mandator is absent from the list are cleared, so the list replaces
				// the whole selection.
				button.setSelection(selection.contains(mandant));
			}
		}
	}
	
	@Override
	public void setDescription(final String description){}
	
	@Override
	public boolean isValid(){
		return true;
	}
}
