/*
 * Field annotation kept at runtime, so reflection can read the single int it carries in value.
 */
package com.evlador.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById{
	int value();
}
