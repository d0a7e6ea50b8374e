/*
 * Works as a billed-item adjuster: it takes the first VAT flag record stored for the billed
 * service, chooses a configuration key or zero from its flags, and reads that rate through VatUtil
 * for the consultation's mandant.
 */
package at.wellavo.medelexis.vat_ch.ui;

import at.wellavo.medelexis.vat_ch.persistence.ObjVatInfo;
import at.wellavo.medelexis.vat_ch.util.VatUtil;

import ch.elexis.core.data.interfaces.IVerrechenbar.VatInfo;
import ch.elexis.core.data.interfaces.IVerrechnetAdjuster;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.Verrechnet;

import java.util.EnumSet;
import java.util.List;

/**
 * Sets the vat_scale of a billed item from the VAT flags stored for its service or article: a
 * medicament gets the reduced rate, a treatment none, anything else flagged the normal rate. An item
 * without flags is left as it is.
 */
public class VatVerrechnetAdjuster implements IVerrechnetAdjuster {
	
	@Override
	public void adjust(Verrechnet verrechnet){
		Object verrechenbar = verrechnet.getVerrechenbar();
		// Only persistent objects can carry VAT flag records; any other billable is left
		// untouched.
		if (!(verrechenbar instanceof PersistentObject)) {
			return;
		}
		List<ObjVatInfo> infos = ObjVatInfo.getObjVatInfo((PersistentObject) verrechenbar);
		if (infos.isEmpty()) {
			return;
		}
		// When several records exist, only the first one is used.
		EnumSet<VatInfo> vatInfo = infos.get(0).getVatInfo();
		String key;
		// The order of the checks matters: a set that holds both the medicament flag and the
		// treatment flag gets the reduced rate.
		if (vatInfo.contains(VatInfo.VAT_CH_ISMEDICAMENT)) {
			key = "at.wellavo.medelexis.vat_ch/ReducedValue";
		} else if (vatInfo.contains(VatInfo.VAT_CH_ISTREATMENT)) {
			// A treatment is set to 0.0 without any configuration lookup.
			verrechnet.setDetail("vat_scale", Double.toString(0.0));
			return;
		} else if (vatInfo.contains(VatInfo.VAT_CH_NOTMEDICAMENT)
			|| vatInfo.contains(VatInfo.VAT_CH_NOTTREATMENT)) {
			key = "at.wellavo.medelexis.vat_ch/NormalValue";
		} else {
			return;
		}
		double rate = 0.0;
		try {
			// VatUtil returns an empty string when neither the mandant nor the global
			// configuration has the key, and parsing that text fails.
			rate = Double.parseDouble(VatUtil.getValueFromConfig(key, verrechnet.getKons()));
		} catch (NumberFormatException e) {
			// no rate configured counts as 0.0, as in EditVatVerrechnetDialog
		}
		// The rate is stored as Double.toString text, so 2.6 becomes "2.6" and 8 becomes "8.0".
		verrechnet.setDetail("vat_scale", Double.toString(rate));
	}
}
