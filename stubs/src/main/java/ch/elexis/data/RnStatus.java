// Stand-in for the host's bill status texts ch.elexis.data.RnStatus.
package ch.elexis.data;

import ch.elexis.core.model.InvoiceState;

public class RnStatus {
	public static String getStatusText(int status){
		return InvoiceState.fromState(status).getLocaleText();
	}
}
