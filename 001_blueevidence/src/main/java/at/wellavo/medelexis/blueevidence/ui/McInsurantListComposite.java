/*
 * Shows one McInsurant as a five-line card of wrapped labels inside a list of composites. The
 * constructor builds the labels, then calls initListeners and then elementChanged, which copies
 * the inherited element's fields into the label texts. setSelected switches this composite and
 * every child label between the list-selection and list-background system colors so that the whole
 * card highlights as one row. The labels are created in display order, because GridLayout with one
 * column stacks children in creation order.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.model.McInsurant;
import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class McInsurantListComposite extends AbstractListComposite {
	private Label patient;
	private Label gatekeeper;
	private Label insurance;
	private Label product;
	private Label insurantnumber;
	
	/**
	 * The element must be a McInsurant, since elementChanged casts it without a check; a different
	 * type fails with a ClassCastException while the constructor runs.
	 */
	public McInsurantListComposite(Object elem, Composite parent, int style){
		super(elem, parent, style);
		// Zero margins and spacing let the labels sit flush, so the card's background color fills
		// it without gaps between lines.
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		
		patient = new Label(this, SWT.WRAP);
		Font boldFont =
			JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		patient.setFont(boldFont);
		patient.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Each label gets the list background explicitly, because setSelected later recolors the
		// labels one by one and they must start in the unselected color.
		patient.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		insurantnumber = new Label(this, SWT.WRAP);
		insurantnumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		insurantnumber.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		gatekeeper = new Label(this, SWT.WRAP);
		gatekeeper.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		gatekeeper.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		insurance = new Label(this, SWT.WRAP);
		insurance.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		insurance.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		product = new Label(this, SWT.WRAP);
		product.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		product.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		this.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// The labels must exist before elementChanged runs, because it writes into all five of
		// them.
		initListeners();
		elementChanged();
	}
	
	protected void elementChanged(){
		// A null field prints as the text "null", because Java string concatenation turns null
		// into that word.
		McInsurant insurant = (McInsurant) element;
		// For example, lastname Muster, firstname Anna and gender f give "Muster Anna <birthdate>
		// (f)".
		patient.setText(insurant.lastname + " " + insurant.firstname + " " +
			insurant.birthdate + " (" + insurant.gender + ")");
		insurantnumber.setText(Messages.McInsurantListComposite_LabelInsurantnumber + insurant.insurantnumber);
		gatekeeper.setText(Messages.McInsurantListComposite_LabelGatekeeper + insurant.gatekeeper + 
			" - " + insurant.zsr);
		insurance.setText(Messages.McInsurantListComposite_LabelInsurance + insurant.insurance + 
			" - " + insurant.insurancenumber); 
		product.setText(Messages.McInsurantListComposite_LabelProduct + insurant.product);
	}
	
	public void setSelected(boolean select){
		super.setSelected(select);
		if (select) {
			setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
			for(Control control : getChildren()){
				// Disposed children are skipped, because setting a color on a disposed widget
				// throws an SWT exception.
				if(!control.isDisposed()) {
					control.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
				}
			}
		} else {
			setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			for(Control control : getChildren()){
				if(!control.isDisposed()) {
					control.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				}
			}
		}
	}
	
}
