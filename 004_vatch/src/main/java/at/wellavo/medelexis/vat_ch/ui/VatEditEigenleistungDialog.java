/*
 * Extends the standard own-service dialog with a checkbox recording whether the service counts as
 * a medical treatment for Swiss VAT. The checkbox starts from the first ObjVatInfo stored for the
 * service. On OK, the base dialog finishes first, and then the flag is written to the record of
 * the dialog's result, creating one when none exists.
 */
package at.wellavo.medelexis.vat_ch.ui;

import at.wellavo.medelexis.vat_ch.persistence.ObjVatInfo;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.core.data.interfaces.IVerrechenbar.VatInfo;
import ch.elexis.core.ui.dialogs.EigenLeistungDialog;
import ch.elexis.core.ui.util.SWTHelper;
import ch.elexis.data.PersistentObject;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class VatEditEigenleistungDialog extends EigenLeistungDialog {
	
	Button isTreatmentCheck;
	
	boolean isTreatment = false;
	
	public VatEditEigenleistungDialog(Shell shell, IVerrechenbar lstg){
		super(shell, lstg);
		if (lstg != null) {
			// The cast assumes the given IVerrechenbar is also a PersistentObject. A record
			// without VAT_CH_ISTREATMENT leaves the box unchecked.
			List<ObjVatInfo> infos = ObjVatInfo.getObjVatInfo((PersistentObject) lstg);
			if(infos.size() > 0) {
				EnumSet<VatInfo> vatInfo = infos.get(0).getVatInfo();
				if (vatInfo.contains(VatInfo.VAT_CH_ISTREATMENT))
					isTreatment = true;
			}
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent){
		Composite ret = (Composite) super.createDialogArea(parent);
		
		// The label and checkbox are added straight into the base dialog area and take the next
		// places in its layout.
		Label label = new Label(ret, SWT.NONE);
		label.setText("MWSt Info");
		isTreatmentCheck = new Button(ret, SWT.CHECK);
		isTreatmentCheck.setText("Ist Heilbehandlung");
		isTreatmentCheck.setSelection(isTreatment);
		isTreatmentCheck.setLayoutData(SWTHelper.getFillGridData(1, true, 1, false));
		isTreatmentCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				isTreatment = isTreatmentCheck.getSelection();
			}
		});
		return ret;
	}
	
	@Override
	protected void okPressed(){
		super.okPressed();
		// getResult is read only after super.okPressed has run. The new flag set replaces whatever
		// was stored, so a stored VAT_CH_ISTREATMENT becomes VAT_CH_NOTTREATMENT when the box is
		// cleared.
		List<ObjVatInfo> infos = ObjVatInfo.getObjVatInfo((PersistentObject) getResult());
		if (infos.size() > 0) {
			if (isTreatment) {
				infos.get(0).setVatInfo(EnumSet.of(VatInfo.VAT_CH_ISTREATMENT));
			} else {
				infos.get(0).setVatInfo(EnumSet.of(VatInfo.VAT_CH_NOTTREATMENT));
			}
		} else {
			if (isTreatment) {
				new ObjVatInfo((PersistentObject) getResult(), EnumSet.of(VatInfo.VAT_CH_ISTREATMENT));
			} else {
				new ObjVatInfo((PersistentObject) getResult(), EnumSet.of(VatInfo.VAT_CH_NOTTREATMENT));
			}
		}
	}
	
}
