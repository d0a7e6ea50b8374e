/*
 * Lets the plug-ins run in a plain JVM. loadRegistry builds an extension registry from every
 * plugin.xml on the class path and makes it the default; elements and runStartups then query that
 * registry. activateComponents creates the declarative-services components listed in the
 * manifests, calls their activate methods and records them, so that deactivateComponents can call
 * deactivate later. loadRegistry must run before any registry lookup.
 */
package at.wellavo.medelexis.example;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ui.IStartup;
import org.w3c.dom.Element;

import ch.elexis.data.PersistentObject;

/**
 * The host's part of loading the plug-ins outside OSGi: their plugin.xml files into the extension
 * registry, their declarative-services components, their startups.
 */
public class Host {
	/**
	 * Master token and user token of the registry; the same object must be passed with each
	 * contribution.
	 */
	private static final Object TOKEN = new Object();
	/**
	 * Each entry holds the component instance and the name of its deactivate method, which may be
	 * empty.
	 */
	private static final List<Object[]> components = new ArrayList<>();
	/**
	 * Makes a repeated call to loadRegistry do nothing, so the first registry stays in place.
	 */
	private static boolean loaded;

	/** Reads every plug-in's plugin.xml on the class path into a new default registry. */
	public static void loadRegistry() throws Exception{
		if (loaded) {
			return;
		}
		loaded = true;
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, null);
		for (URL url : Collections.list(Host.class.getClassLoader().getResources("plugin.xml"))) {
			// the Eclipse libraries' own plugin.xml files belong to their OSGi bundles
			if (url.toString().contains("/org.eclipse.")) {
				continue;
			}
			try (InputStream in = url.openStream()) {
				// The contribution is not persisted and has no translation bundle; the URL names
				// both the contributor and the contribution, which keeps them distinct for each
				// jar.
				registry.addContribution(in, ContributorFactorySimple.createContributor(url.toString()),
					false, url.toString(), null, TOKEN);
			}
		}
		// From here on, Platform.getExtensionRegistry() returns this registry, and elements relies
		// on that.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	public static IConfigurationElement[] elements(String extensionPoint){
		// Returns an empty array when nothing is contributed to that extension point.
		return Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPoint);
	}

	/** Creates and activates the components named by the Service-Component headers. */
	public static void activateComponents() throws Exception{
		for (URL url : Collections.list(Host.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			String header;
			try (InputStream in = url.openStream()) {
				header = new Manifest(in).getMainAttributes().getValue("Service-Component");
			}
			if (header == null) {
				continue;
			}
			for (String descriptor : header.split(",")) {
				// Descriptor paths are relative to the bundle root, one level above META-INF, so a
				// manifest at jar:…!/META-INF/MANIFEST.MF with OSGI-INF/c.xml resolves to
				// jar:…!/OSGI-INF/c.xml.
				try (InputStream in = new URL(url, "../" + descriptor.trim()).openStream()) {
					Element component = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement();
					// From the descriptor, only the class of the first implementation element and
					// the activate and deactivate attributes are read.
					Element implementation = (Element) component.getElementsByTagName("implementation").item(0);
					// The class needs an accessible no-argument constructor.
					Object instance = Class.forName(implementation.getAttribute("class"))
						.getDeclaredConstructor().newInstance();
					// activate runs before the instance is recorded, so an activate that throws
					// keeps that component out of deactivation and ends the loop.
					call(instance, component.getAttribute("activate"));
					components.add(new Object[] {instance, component.getAttribute("deactivate")});
				}
			}
		}
	}

	public static void deactivateComponents() throws Exception{
		for (Object[] component : components) {
			// Components are deactivated in the order they were activated.
			call(component[0], (String) component[1]);
		}
		components.clear();
	}

	private static void call(Object instance, String method) throws Exception{
		// DOM returns an empty attribute when it is absent, and an empty name means no call is
		// made.
		if (method != null && !method.isEmpty()) {
			// getMethod finds only a public method that takes no arguments.
			Method m = instance.getClass().getMethod(method);
			m.invoke(instance);
		}
	}

	public static void runStartups() throws CoreException{
		// Each startup class is created from the registry and run at once on the calling thread,
		// in registry order.
		for (IConfigurationElement element : elements("org.eclipse.ui.startup")) {
			((IStartup) element.createExecutableExtension("class")).earlyStartup();
		}
	}

	/** The object of the class (ch.elexis.data.Patient or a simple name in ch.elexis.data) with that id. */
	public static PersistentObject load(String className, String id) throws Exception{
		// A name without a dot is taken as a class in ch.elexis.data, so Patient becomes
		// ch.elexis.data.Patient.
		String name = className.contains(".") ? className : "ch.elexis.data." + className;
		Constructor<?> constructor = Class.forName(name).getDeclaredConstructor(String.class);
		// setAccessible allows a protected or private id constructor to be used.
		constructor.setAccessible(true);
		return (PersistentObject) constructor.newInstance(id);
	}
}
