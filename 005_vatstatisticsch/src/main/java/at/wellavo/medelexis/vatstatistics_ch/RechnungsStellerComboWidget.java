/*
 * Fills a combo box with the label of every billing entity (Rechnungssteller) reached through the
 * Mandant records, after a leading "Alle" entry that stands for no filter.
 */
package at.wellavo.medelexis.vatstatistics_ch;

import ch.elexis.data.Mandant;
import ch.elexis.data.Query;
import ch.elexis.data.Rechnungssteller;
import ch.unibe.iam.scg.archie.model.RegexValidation;
import ch.unibe.iam.scg.archie.ui.widgets.ComboWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class RechnungsStellerComboWidget extends ComboWidget {

	/**
	 * Must stay equal, ignoring case, to the "Alle" value VatDetailStatistics treats as no
	 * billing-entity filter.
	 */
	public static final String DEFAULT_SELECTED = "Alle";

	public RechnungsStellerComboWidget(Composite parent, int style, String labelText,
			RegexValidation regex){
		super(parent, style, labelText, regex);

		ArrayList<String> items = new ArrayList<String>();
		items.add(DEFAULT_SELECTED);

		Query<Mandant> qbe = new Query<Mandant>(Mandant.class);
		List<Mandant> mandanten = qbe.execute();
		// The HashSet drops duplicates (judged by equals/hashCode) when several Mandant records
		// share one billing entity, and its iteration order sets the order of the labels.
		Set<Rechnungssteller> rsSet = new HashSet<Rechnungssteller>();
		for (Mandant mandant : mandanten) {
			Rechnungssteller rs = mandant.getRechnungssteller();
			rsSet.add(rs);
		}
		Rechnungssteller[] rechnungssteller =
			rsSet.toArray(new Rechnungssteller[0]);
		for (int i = 0; i < rechnungssteller.length; i++) {
			items.add(rechnungssteller[i].getLabel());
		}

		setItems(items.toArray(new String[0]));

	}
}
