/*
 * Method marker kept at runtime so reflection can see it, with an isRequired flag that defaults to
 * true.
 */
package com.elranex.common.server.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface IgnoreAppKeyChecking {

    boolean isRequired() default true;
}
