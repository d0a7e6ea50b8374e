// Stand-in for the statistics framework's getter annotation: a provider property shown in the form.
package ch.unibe.iam.scg.archie.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GetProperty {
	String name();

	int index() default 0;

	WidgetTypes widgetType();

	String description() default "";

	/** The widget class for WidgetTypes.VENDOR. */
	Class<?> vendorClass() default Object.class;

	/** The choices for WidgetTypes.COMBO. */
	String[] items() default {};

	boolean hidden() default false;
}
