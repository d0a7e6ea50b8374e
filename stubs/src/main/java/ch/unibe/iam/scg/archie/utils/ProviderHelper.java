// Stand-in for the statistics framework's reflection helper over a provider's properties.
package ch.unibe.iam.scg.archie.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;

import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;

public class ProviderHelper {
	/** The @SetProperty methods, in index order when sorted. */
	public static ArrayList<Method> getSetterMethods(AbstractDataProvider provider, boolean sorted){
		ArrayList<Method> ret = new ArrayList<>();
		for (Method method : provider.getClass().getMethods()) {
			if (method.isAnnotationPresent(SetProperty.class)) {
				ret.add(method);
			}
		}
		if (sorted) {
			ret.sort(Comparator.comparingInt(m -> m.getAnnotation(SetProperty.class).index()));
		}
		return ret;
	}

	/** Calls the setter; what the setter throws is thrown on. */
	public static void setValue(AbstractDataProvider provider, Method setter, Object value)
		throws Exception{
		try {
			setter.invoke(provider, value);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
