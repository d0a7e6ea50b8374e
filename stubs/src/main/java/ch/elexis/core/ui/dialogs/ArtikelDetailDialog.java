// Stand-in for the host's article dialog ch.elexis.core.ui.dialogs.ArtikelDetailDialog: edits
// the article's fields and saves them on OK.
package ch.elexis.core.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

import ch.elexis.data.PersistentObject;

public class ArtikelDetailDialog extends FieldDialog {
	protected PersistentObject art;

	public ArtikelDetailDialog(Shell shell, PersistentObject art){
		super(shell, "Artikel", new String[] {
			"Name", "GTIN", "Packungsgrösse", "Einkaufspreis (Rappen)", "Verkaufspreis (Rappen)"
		}, new String[] {
			"Name", "EAN", "PackungsGroesse", "EK_Preis", "VK_Preis"
		});
		this.art = art;
		read(art);
	}

	@Override
	protected void okPressed(){
		super.okPressed();
		art.set(columns, values);
	}
}
