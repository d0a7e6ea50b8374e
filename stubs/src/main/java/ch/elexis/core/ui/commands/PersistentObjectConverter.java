// Stand-in for the host's command parameter type of its object commands: a reference
// "<class name>::<id>" is converted into that object, and back.
package ch.elexis.core.ui.commands;

import java.lang.reflect.Constructor;

import org.eclipse.core.commands.AbstractParameterValueConverter;
import org.eclipse.core.commands.ParameterValueConversionException;

import ch.elexis.data.PersistentObject;

public class PersistentObjectConverter extends AbstractParameterValueConverter {
	@Override
	public Object convertToObject(String reference) throws ParameterValueConversionException{
		try {
			String[] parts = reference.split("::");
			Constructor<?> constructor = Class.forName(parts[0]).getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
			return constructor.newInstance(parts[1]);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ParameterValueConversionException(reference, e);
		}
	}

	@Override
	public String convertToString(Object object){
		return object.getClass().getName() + "::" + ((PersistentObject) object).getId();
	}
}
