/*
 * Computes the AL and TL parts of a billed TARMED service, per unit and in total, and reads
 * service codes without ever returning null. The per-unit values come from TarmedLeistung divided
 * by 100. The totals scale them by the tariff factor for the consultation's date and case, by the
 * count and by the primary scale factor.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.Konsultation;
import ch.elexis.data.TarmedLeistung;
import ch.elexis.data.Verrechnet;
import ch.rgw.tools.TimeTool;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.statushandlers.StatusManager;

public class VerrechenbarUtil {
	
	/**
	 * Returns 0.0 for anything that is not a TarmedLeistung; a NullPointerException from
	 * TarmedLeistung.getAL is logged as a warning through StatusManager and also yields 0.0, so
	 * the caller does not see it.
	 */
	public static Double getAL(Verrechnet verrechnet, IVerrechenbar verrechenbar) {
		double ret = 0.0d;
		if (verrechenbar instanceof TarmedLeistung) {
			try {
				ret = TarmedLeistung.getAL(verrechnet) / 100.0;
			} catch (NullPointerException npe) {
				ElexisStatus status = new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung",
					1, "Could not get AL. TarmedLeistung "
						+ ((TarmedLeistung) verrechenbar).getCode() + " has no extension.",
					StatusManager.LOG);
				StatusManager.getManager().handle(status);
			}
		}
		return ret;
	}

	/**
	 * Example: AL 12.5, factor 0.9 and count 2 give 22.5, and a primary scale factor of 0.5 halves
	 * that to 11.25. The verrechnet needs a consultation, because that consultation's date and
	 * case are read.
	 */
	public static Double getALTotal(Verrechnet verrechnet, IVerrechenbar verrechenbar) {
		double ret = getAL(verrechnet, verrechenbar);
		Konsultation konsultation = verrechnet.getKons();
		ret *= verrechenbar.getFactor(new TimeTool(konsultation.getDatum()),
			konsultation.getFall());
		ret *= verrechnet.getZahl();
		if (verrechnet.getPrimaryScaleFactor() != 1.0) {
			ret *= verrechnet.getPrimaryScaleFactor();
		}
		return ret;
	}
	
	
	/**
	 * Handles the TL part the same way that getAL handles the AL part, including the fallback to
	 * 0.0.
	 */
	public static Double getTL(Verrechnet verrechnet, IVerrechenbar verrechenbar) {
		double ret = 0.0d;
		if (verrechenbar instanceof TarmedLeistung) {
			try {
				ret = TarmedLeistung.getTL(verrechnet) / 100.0;
			} catch (NullPointerException npe) {
				ElexisStatus status = new ElexisStatus(IStatus.WARNING, "at.wellavo.medelexis.buchhaltung",
					1, "Could not get TL. TarmedLeistung "
						+ ((TarmedLeistung) verrechenbar).getCode() + " has no extension.",
					StatusManager.LOG);
				StatusManager.getManager().handle(status);
			}
		}
		return ret;
	}

	/**
	 * Mirrors getALTotal, using the TL value.
	 */
	public static Double getTLTotal(Verrechnet verrechnet, IVerrechenbar verrechenbar) {
		double ret = getTL(verrechnet, verrechenbar);
		Konsultation konsultation = verrechnet.getKons();
		ret *= verrechenbar.getFactor(new TimeTool(konsultation.getDatum()),
			konsultation.getFall());
		ret *= verrechnet.getZahl();
		if (verrechnet.getPrimaryScaleFactor() != 1.0) {
			ret *= verrechnet.getPrimaryScaleFactor();
		}
		return ret;
	}
	
	/**
	 * A null service and a null code both give "".
	 */
	public static String getCode(IVerrechenbar verrechenbar) {
		if(verrechenbar != null) {
			String ret = verrechenbar.getCode();
			if (ret == null) {
				return "";
			}
			return ret;
		}
		return "";
	}
	
}
