// Stand-in for the host's extension interface ch.elexis.core.data.interfaces.IVerrechnetAdjuster,
// registered at ch.elexis.core.data.VerrechnungscodeAdjuster to adjust a billed item.
package ch.elexis.core.data.interfaces;

import ch.elexis.data.Verrechnet;

public interface IVerrechnetAdjuster {
	void adjust(Verrechnet verrechnet);
}
