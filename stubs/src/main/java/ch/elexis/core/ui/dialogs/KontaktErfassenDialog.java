// Stand-in for the host's new-contact dialog ch.elexis.core.ui.dialogs.KontaktErfassenDialog:
// prefilled from 12 hints, creates the contact on OK.
package ch.elexis.core.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

import ch.elexis.data.Kontakt;

public class KontaktErfassenDialog extends FieldDialog {
	private Kontakt result;

	public KontaktErfassenDialog(Shell shell, String[] hints){
		super(shell, "Neuer Kontakt", new String[] {
			"Bezeichnung 1", "Bezeichnung 2", "Bezeichnung 3", "Strasse", "PLZ", "Ort", "Land",
			"Telefon", "Fax", "E-Mail", "Website", "Titel"
		}, new String[] {
			"Bezeichnung1", "Bezeichnung2", "Bezeichnung3", "Strasse", "Plz", "Ort", "Land",
			"Telefon1", "Fax", "Email", "Website", "Titel"
		});
		for (int i = 0; i < hints.length && i < values.length; i++) {
			values[i] = hints[i] == null ? "" : hints[i];
		}
	}

	@Override
	protected void okPressed(){
		super.okPressed();
		Kontakt kontakt = new Kontakt(){};
		kontakt.create(null);
		kontakt.set(columns, values);
		result = Kontakt.load(kontakt.getId());
	}

	/** The new contact, or null when the dialog was cancelled. */
	public Kontakt getResult(){
		return result;
	}
}
