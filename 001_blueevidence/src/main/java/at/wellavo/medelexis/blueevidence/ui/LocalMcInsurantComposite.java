/*
 * Shows one local insurant's data as four stacked, wrapping labels: insurant number, gatekeeper
 * with ZSR, insurance with its number, and product. The texts are set once in the constructor and
 * there is no update method, so a changed insurant needs a new composite.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class LocalMcInsurantComposite extends Composite {

	private Label gatekeeper;
	private Label insurance;
	private Label product;
	private Label insurantnumber;
	
	public LocalMcInsurantComposite(LocalMcInsurant insurant, Composite parent, int style){
		super(parent, style);		
		// A single column with zero margins and spacing keeps the labels flush, so the composite
		// fits inside a list row without gaps.
		GridLayout layout = new GridLayout(1, false);	
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		insurantnumber = new Label(this, SWT.WRAP);
		insurantnumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Display.getCurrent() is null off the UI thread, so this composite must be built on the
		// UI thread.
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
		// The composite and every label use the list background so the block reads as one list
		// cell.
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		insurantnumber.setText(Messages.LocalMcInsurantComposite_LabelInsurantnumber + insurant.getInsurantnumber());
		// The getters give "" for an unset field, so no label shows the text "null".
		gatekeeper.setText(Messages.LocalMcInsurantComposite_LabelGatekeeper + insurant.getGatekeeper() + " - " + insurant.getZsr());
		insurance.setText(Messages.LocalMcInsurantComposite_LabelInsurance + insurant.getInsurance() + " - " + insurant.getInsurancenumber());
		product.setText(Messages.LocalMcInsurantComposite_LabelProduct + insurant.getProduct());
	}
}
