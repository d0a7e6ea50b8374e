/*
 * Extends the standard article detail dialog with a checkbox recording whether the article counts
 * as a medicament for Swiss VAT. The initial state comes from the first ObjVatInfo stored for the
 * article. On OK, the base dialog saves first, and then the flag is written into that record, or
 * into a new ObjVatInfo when none exists.
 */
package at.wellavo.medelexis.vat_ch.ui;

import at.wellavo.medelexis.vat_ch.persistence.ObjVatInfo;

import ch.elexis.core.data.interfaces.IVerrechenbar.VatInfo;
import ch.elexis.core.ui.dialogs.ArtikelDetailDialog;
import ch.elexis.core.ui.util.SWTHelper;
import ch.elexis.data.PersistentObject;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class VatEditEigenartikelDialog extends ArtikelDetailDialog {
	
	Button isMedicamentCheck;
	
	boolean isMedicament = false;
	
	public VatEditEigenartikelDialog(Shell shell, PersistentObject obj){
		super(shell, obj);
		if (obj != null) {
			List<ObjVatInfo> infos = ObjVatInfo.getObjVatInfo(obj);
			// Only the first record is consulted. If there is no record, or it lacks
			// VAT_CH_ISMEDICAMENT, the box stays unchecked.
			if(infos.size() > 0) {
				EnumSet<VatInfo> vatInfo = infos.get(0).getVatInfo();
				if (vatInfo.contains(VatInfo.VAT_CH_ISMEDICAMENT))
					isMedicament = true;
			}
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent){
		Composite ret = (Composite) super.createDialogArea(parent);
		
		// The extra controls go into a new composite created on the parent of the base dialog
		// area, so they sit next to that area as a sibling rather than inside its layout.
		Composite add = new Composite(ret.getParent(), SWT.NONE);
		add.setLayoutData(SWTHelper.getFillGridData(1, true, 1, true));
		add.setLayout(new GridLayout(2, false));
		Label label = new Label(add, SWT.NONE);
		label.setText("MWSt Info");
		isMedicamentCheck = new Button(add, SWT.CHECK);
		isMedicamentCheck.setText("Ist Medikament");
		isMedicamentCheck.setSelection(isMedicament);
		isMedicamentCheck.setLayoutData(SWTHelper.getFillGridData(1, true, 1, false));
		isMedicamentCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				isMedicament = isMedicamentCheck.getSelection();
			}
		});
		return ret;
	}
	
	@Override
	protected void okPressed(){
		// The base save runs first, and the art field is used only after it.
		super.okPressed();
		List<ObjVatInfo> infos = ObjVatInfo.getObjVatInfo(art);
		if (infos.size() > 0 ){
			if (isMedicament){
				// The stored set is replaced by this single flag, so any other flags held in it
				// are not kept.
				infos.get(0).setVatInfo(EnumSet.of(VatInfo.VAT_CH_ISMEDICAMENT));
			} else {
				infos.get(0).setVatInfo(EnumSet.of(VatInfo.VAT_CH_NOTMEDICAMENT));
			}
		} else {
			if (isMedicament){
				new ObjVatInfo(art, EnumSet.of(VatInfo.VAT_CH_ISMEDICAMENT));
			} else {
				new ObjVatInfo(art, EnumSet.of(VatInfo.VAT_CH_NOTMEDICAMENT));
			}
		}
	}
	
}
