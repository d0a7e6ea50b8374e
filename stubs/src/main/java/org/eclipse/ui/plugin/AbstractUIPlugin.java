// Stand-in for the workbench plug-in helper org.eclipse.ui.plugin.AbstractUIPlugin: outside OSGi
// a plug-in's files are resources on the class path.
package org.eclipse.ui.plugin;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractUIPlugin {
	/** The image at the path, or null when there is none. */
	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String path){
		// pluginId is ignored; Eclipse looks the path up in that bundle.
		URL url = AbstractUIPlugin.class.getClassLoader().getResource(path);
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}
}
