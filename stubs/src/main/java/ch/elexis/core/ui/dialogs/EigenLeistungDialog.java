// Stand-in for the host's own-service dialog ch.elexis.core.ui.dialogs.EigenLeistungDialog:
// creates a new own service on OK, or saves the edits of the given one.
package ch.elexis.core.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.Eigenleistung;
import ch.elexis.data.PersistentObject;

public class EigenLeistungDialog extends FieldDialog {
	private IVerrechenbar result;

	public EigenLeistungDialog(Shell shell, IVerrechenbar leistung){
		super(shell, "Eigenleistung", new String[] {
			"Kürzel", "Text", "Verkaufspreis (Rappen)", "Kosten (Rappen)"
		}, new String[] {
			"Code", "Titel", "VK_Preis", "EK_Preis"
		});
		result = leistung;
		if (leistung != null) {
			read((PersistentObject) leistung);
		}
	}

	@Override
	protected void okPressed(){
		super.okPressed();
		if (result == null) {
			Eigenleistung created = new Eigenleistung(null){};
			created.create(null);
			result = Eigenleistung.load(created.getId());
		}
		((PersistentObject) result).set(columns, values);
	}

	/** The new or edited own service; null when a new one was cancelled. */
	public IVerrechenbar getResult(){
		return result;
	}
}
