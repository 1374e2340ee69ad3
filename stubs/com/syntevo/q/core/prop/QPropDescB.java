// Stand-in for the annotation that describes a boolean property in the original property
// framework, which cannot be had: it carries the property's key, default and description.
package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QPropDescB {
    String key();

    boolean def();

    String desc();
}
