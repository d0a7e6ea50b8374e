/*
 * Finds the Archie data providers registered through the Eclipse extension registry and offers
 * reflection help for setting their properties. getAvailableProviders first reads the category
 * elements of the same extension point, then creates one instance per DataProvider element and
 * files it under its category label plus name. getSetterMap lists a provider's annotated setters
 * by property name.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.slf4j.LoggerFactory;

/**
 * helper class for archie
 */
public class ArchieUtil {

	/**
	 * Every call creates new provider instances, because createExecutableExtension builds a new
	 * object each time. Keys are sorted alphabetically, and a later provider with an identical key
	 * replaces the earlier one.
	 */
	public static TreeMap<String, AbstractDataProvider> getAvailableProviders(){
		Hashtable<String, String> categories = getAvailableCategories();
		TreeMap<String, AbstractDataProvider> providers = new TreeMap<String, AbstractDataProvider>();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
    	IConfigurationElement[] extensions = reg.getConfigurationElementsFor("ch.unibe.iam.scg.archie.dataprovider");
    	for(int i = 0; i< extensions.length; i++) {
    		IConfigurationElement element = extensions[i];
    		if("DataProvider".equals(element.getName())) {
    			try {
					Object executable = element.createExecutableExtension("class");
					if(executable instanceof AbstractDataProvider){
						// Example: category id "x" mapped to the name "Finance" with provider name
						// "Sales" gives the key "Finance: Sales". With no category attribute the
						// key is just "Sales". An id with no matching category gives ": Sales".
						String category = (element.getAttribute("category") == null) ? "" : getCategoryNameFromId(categories, element.getAttribute("category")) + ": ";
						AbstractDataProvider provider = (AbstractDataProvider)executable;
						providers.put(category+provider.getName(), provider);
					}
				} catch (CoreException e) {
					// A provider whose class fails to load is logged and skipped, so the other
					// providers are still returned.
					String errorMessage = "Error while trying to load the data provider: "
			                + element.getName() + "\n" +  e.getLocalizedMessage();
					LoggerFactory.getLogger(ArchieUtil.class).warn(errorMessage);
				}
				
    		}
    	}
    	return providers;
	}
	
	private static Hashtable<String, String> getAvailableCategories(){
		Hashtable<String, String> categories = new Hashtable<String, String>();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
    	IConfigurationElement[] elements = reg.getConfigurationElementsFor("ch.unibe.iam.scg.archie.dataprovider");
    	for(int i = 0; i< elements.length; i++) {
			IConfigurationElement element = elements[i];
			if("category".equals(element.getName())) {
				// Each category element needs both an id and a name, since Hashtable throws
				// NullPointerException on a null key or value.
				categories.put(element.getAttribute("id"), element.getAttribute("name"));
			}
    	}
		
		return categories;
	}
	
	/**
	 * A linear scan equivalent to a key lookup; an unknown id yields an empty name rather than
	 * null.
	 */
	private static String getCategoryNameFromId(Hashtable<String, String> categories, String categoryId) {
		for(Map.Entry<String, String> category: categories.entrySet()) {
			if(category.getKey().equals(categoryId)) {
				return category.getValue();
			}
		}
		return "";
	}
	
    /**
     * getMethods includes inherited public methods. If two methods carry the same property name,
     * the one visited last wins, and that order is not specified.
     */
    public static Map<String, Method> getSetterMap(AbstractDataProvider provider){
    	Map<String,Method> ret = new HashMap<String,Method>();
    	for(Method method : provider.getClass().getMethods()){
    		if(method.isAnnotationPresent(SetProperty.class)){
    			SetProperty setter = method.getAnnotation(SetProperty.class);
    			ret.put(setter.name(), method);
    		}
    	}
    	return ret;
    }
}
