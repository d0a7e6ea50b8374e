// Stand-in for the host's UI helper ch.elexis.core.ui.UiDesk: the named colours of the host.
package ch.elexis.core.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class UiDesk {
	private static final Map<String, RGB> RGBS =
		Map.of("dunkelgruen", new RGB(0, 100, 0), "rot", new RGB(255, 0, 0), "schwarz", new RGB(0, 0, 0));
	private static final Map<String, Color> colors = new HashMap<>();

	/**
	 * Only three of the host's colour names exist here, and any other name throws in the Color
	 * constructor.
	 */
	public static Color getColor(String name){
		return colors.computeIfAbsent(name, n -> new Color(Display.getDefault(), RGBS.get(n)));
	}
}
