/* Stand-in for afinal's @ViewInject: the view id of a field, and the activity method its click calls. */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	/**
	 * afinal also offers longClick, itemClick, itemLongClick and select.
	 */
	String click() default "";
}
