// Stand-in for the host's layout helper ch.elexis.core.ui.util.SWTHelper.
package ch.elexis.core.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class SWTHelper {
	/** Grid data spanning the given cells, filling and grabbing the space where asked. */
	public static GridData getFillGridData(int horizontalSpan, boolean fillHorizontal, int verticalSpan,
		boolean fillVertical){
		GridData data = new GridData(fillHorizontal ? SWT.FILL : SWT.BEGINNING,
			fillVertical ? SWT.FILL : SWT.CENTER, fillHorizontal, fillVertical);
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		return data;
	}
}
