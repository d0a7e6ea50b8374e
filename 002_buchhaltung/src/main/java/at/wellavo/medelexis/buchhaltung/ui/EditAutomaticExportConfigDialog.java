/*
 * Wraps the config form in a titled dialog. The form is built in createDialogArea, so create()
 * must run before setElement. getElement returns the config held by the form.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportConfig;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditAutomaticExportConfigDialog extends TitleAreaDialog{
	
	private AutomaticExportConfigComposite editComposite;

	public EditAutomaticExportConfigDialog(Shell parentShell){
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent){
		setTitle("Automatische Auswertung");
		setMessage("Die automatische Auswertung konfigurieren.");
		
		Composite ret = (Composite) super.createDialogArea(parent);
				
		editComposite = new AutomaticExportConfigComposite(ret, SWT.NONE);
		// Lets the form resize the dialog when the number of property rows changes.
		editComposite.setDialogShell(getShell());
		editComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return ret;
	}
	
	/**
	 * Packs the shell after the form has built its rows for this config.
	 */
	public void setElement(AutomaticExportConfig element){
		editComposite.setElement(element);
		getShell().pack();
	}
	
	public AutomaticExportConfig getElement(){
		return editComposite.getElement();
	}
}
