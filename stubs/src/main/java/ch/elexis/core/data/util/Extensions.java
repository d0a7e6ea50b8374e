// Stand-in for the host's registry helper ch.elexis.core.data.util.Extensions.
package ch.elexis.core.data.util;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class Extensions {
	/** The configuration elements contributed to the extension point. */
	public static List<IConfigurationElement> getExtensions(String extensionPoint){
		return Arrays.asList(Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPoint));
	}
}
