// Stand-in for the host's icon registry ch.elexis.core.ui.icons.Images; the icons are blank
// 16x16 placeholders.
package ch.elexis.core.ui.icons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public enum Images {
	IMG_NEW, IMG_DELETE, IMG_TICK;

	public ImageDescriptor getImageDescriptor(){
		ImageData blank = new ImageData(16, 16, 1, new PaletteData(new RGB[] {
			new RGB(255, 255, 255), new RGB(0, 0, 0)
		}));
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? blank : null);
	}
}
