package com.veldetia.mc.common;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/** Sets a value into the fields of an object that carry a given annotation. */
public class Injector {

    /**
     * Fills every field of the target's class and superclasses that carries the annotation,
     * whatever its visibility. A field whose type can't hold the value fails with
     * IllegalArgumentException.
     */
    public void injectAnnotatedFields(final Object target, final Object value,
            final Class<? extends Annotation> annotation) throws IllegalAccessException {
        // Walks up to Object, so private fields of superclasses are found too; same-named fields
        // at several levels are all set.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    field.setAccessible(true);
                    // For a static annotated field the target is ignored and the class-wide value
                    // is set.
                    field.set(target, value);
                }
            }
        }
    }
}
