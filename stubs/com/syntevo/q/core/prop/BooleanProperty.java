// Stand-in for the boolean property of the original property framework, which cannot be had:
// a subclass is annotated with QPropDescB, and its value is the system property of that key,
// or the annotation's default when the system property is not set.
package com.syntevo.q.core.prop;

public abstract class BooleanProperty {
    public boolean getValue() {
        QPropDescB desc = getClass().getAnnotation(QPropDescB.class);
        String value = System.getProperty(desc.key());
        return value != null ? Boolean.parseBoolean(value) : desc.def();
    }
}
