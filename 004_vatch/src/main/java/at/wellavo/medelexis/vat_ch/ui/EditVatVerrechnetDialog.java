/*
 * Dialog that lets the user pick one of three VAT rates for a single billed item: normal, reduced
 * or none. While building its area, it reads the item's current vat_scale detail and the normal
 * and reduced rates configured for the item's consultation via VatUtil. It then preselects the
 * radio button whose rate equals the current one and keeps the chosen rate in a field. Callers
 * read that rate through getSelectedVatValue after the dialog closes, since the dialog itself
 * writes nothing back to the item.
 */
package at.wellavo.medelexis.vat_ch.ui;

import at.wellavo.medelexis.vat_ch.util.VatUtil;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.ui.preferences.SettingsPreferenceStore;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Verrechnet;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class EditVatVerrechnetDialog extends TitleAreaDialog {
	private Button vatNormal;
	private Button vatReduced;
	private Button vatNone;
	
	/**
	 * Rate currently chosen. It stays 0.0 if the stored rate matches none of the three buttons and
	 * the user picks nothing.
	 */
	private double value = 0.0;
	
	double normalValue = 0.0;
	double reducedValue = 0.0;
	/**
	 * Each rate starts at 0.0 and keeps that value when its source text cannot be parsed as a
	 * number.
	 */
	double verrechnetValue = 0.0;
	
	private Verrechnet verrechnet;
	
	private static final SettingsPreferenceStore globalConf =
		new SettingsPreferenceStore(CoreHub.globalCfg, "at.wellavo.medelexis.vat_ch");
	
	public EditVatVerrechnetDialog(Shell parentShell, Verrechnet verrechnet){
		super(parentShell);
		this.verrechnet = verrechnet;
	}
	
	/**
	 * Create contents of the dialog.
	 *
	 * @param parent
	 * @return Control
	 */
	@Override
	protected Control createContents(Composite parent){
		// Title and message are set after super.createContents, since the title area exists only
		// once the base contents are built.
		final Control contents = super.createContents(parent);
		this.setTitle("MWST Ändern");
		this.setMessage("Die MWST für die verrechnete Position ändern.");
		return contents;
	}
	
	@Override
	protected Control createDialogArea(Composite parent){
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite areaComposite = new Composite(composite, SWT.NONE);
		areaComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		FormLayout layout = new FormLayout();
		areaComposite.setLayout(layout);
		
		Group group = new Group(areaComposite, SWT.SHADOW_ETCHED_IN);
		group.setText("MWST Satz");
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		group.setLayout(rowLayout);
		
		String verrechnet_vatscale;
		try {
			verrechnet_vatscale = verrechnet.getDetail("vat_scale");
			// A missing detail counts as 0.0, and a non-numeric one leaves verrechnetValue at 0.0
			// through the empty catch.
			if (verrechnet_vatscale == null)
				verrechnet_vatscale = "0.0";
			verrechnetValue = Double.parseDouble(verrechnet_vatscale);
		} catch (NumberFormatException e) {}
		
		Konsultation konsultation = verrechnet.getKons();
		try {
			String normalStr = VatUtil.getValueFromConfig("at.wellavo.medelexis.vat_ch/NormalValue", konsultation);
			normalValue = Double.parseDouble(normalStr);
		} catch (NumberFormatException e) {}
		
		try {
			String reducedStr = VatUtil.getValueFromConfig("at.wellavo.medelexis.vat_ch/ReducedValue", konsultation);
			reducedValue = Double.parseDouble(reducedStr);
		} catch (NumberFormatException e) {}
		
		vatNormal = new Button(group, SWT.RADIO);
		vatNormal.setText("Normal (" + normalValue + "%)");
		vatNormal.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				value = normalValue;
			}
		});
		// Preselection compares doubles exactly. A stored "8.0" parses to 8.0 and matches a
		// configured normal rate of 8.0, so the normal button is checked and value becomes 8.0.
		if(verrechnetValue == normalValue) {
			vatNormal.setSelection(true);
			value = normalValue;
		}
		
		vatReduced = new Button(group, SWT.RADIO);
		vatReduced.setText("Reduziert (" + reducedValue + "%)");
		vatReduced.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				value = reducedValue;
			}
		});
		if(verrechnetValue == reducedValue) {
			vatReduced.setSelection(true);
			value = reducedValue;
		}
		
		vatNone = new Button(group, SWT.RADIO);
		vatNone.setText("Keine (0%)");
		vatNone.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				value = 0.0;
			}
		});
		if(verrechnetValue == 0.0) {
			vatNone.setSelection(true);
			value = 0.0;
		}
		
		// The group is pinned 5 pixels from the top and from both sides of the area, so it
		// stretches with the dialog width.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		group.setLayoutData(formData);
		
		return composite;
	}
	
	public double getSelectedVatValue(){
		return value;
	}
}
