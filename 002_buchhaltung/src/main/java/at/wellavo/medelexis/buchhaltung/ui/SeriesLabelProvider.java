/*
 * Turns a Series into a German label; only MONTHLY series with subtype FIRST_SUNDAY or
 * DAY_AFTER_START get their own text.
 */
package at.wellavo.medelexis.buchhaltung.ui;

import at.wellavo.medelexis.buchhaltung.internal.Series;

import org.eclipse.jface.viewers.LabelProvider;

public class SeriesLabelProvider extends LabelProvider {
	
	@Override
	public String getText(Object element){
		if (element instanceof Series) {
			Series series = (Series) element;
			if (series.getType() == Series.Type.MONTHLY) {
				if (series.getSubType() == Series.SubType.FIRST_SUNDAY) {
					return "Am ersten Sonntag jedes Monats";
				} else if (series.getSubType() == Series.SubType.DAY_AFTER_START) {
					// Day 3 gives "Am [3] Tag jedes Monats"; zero or below shows the "xten"
					// placeholder.
					if (series.getDayAfterStart() > 0) {
						return new StringBuilder("Am [").append(series.getDayAfterStart())
							.append("] Tag jedes Monats").toString();
					} else {
						return "Am xten Tag jedes Monats";
					}
				}
			}
		}
		// Any other series or element gets LabelProvider's default text, which is its toString.
		return super.getText(element);
	}
}
