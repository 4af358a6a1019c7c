/*
 * Gathers a class's declared fields across its whole superclass chain, filters them by name, and
 * compares two objects field by field with that list; getFieldsWithParents makes the fields
 * accessible so fieldsDiffer can read private ones.
 */
package com.veldetia.eventlink.core.common.misc;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedList;

public class ReflectionUtils {

    public static Collection<Field> getAllFields(Class<?> clazz) {
        return getFields(new LinkedList<Field>(), clazz);
    }

    public static Collection<Field> getFieldsWithParents(Class<?> type, Collection<String> fieldsToExclude) {
        Collection<Field> filtered = new LinkedList<Field>();
        Collection<Field> allFields = getAllFields(type);
        for (Field field : allFields) {
            // Matching is by name only, so one excluded name drops every field with that name
            // anywhere in the chain.
            if (!fieldsToExclude.contains(field.getName())) {
                field.setAccessible(true);
                filtered.add(field);
            }
        }

        return filtered;
    }

    public static boolean fieldsDiffer(Object o1, Object o2, Collection<Field> fieldsToCompare) {
        try {
            for (Field field : fieldsToCompare) {
                if (!ObjectUtils.equals(field.get(o2), field.get(o1)))
                    return true;
            }
        } catch (IllegalArgumentException e) {
            // Thrown when an object is not an instance of a field's declaring class; rethrown
            // unchecked.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        return false;
    }

    private static Collection<Field> getFields(Collection<Field> fields, Class<?> clazz) {
        Field[] classFields = clazz.getDeclaredFields();
        for (Field field : classFields) {
            fields.add(field);
        }
        // Recursion ends at Object or an interface, whose superclass is null; subclass fields come
        // before inherited ones.
        if (clazz.getSuperclass() != null) {
            fields = getFields(fields, clazz.getSuperclass());
        }
        return fields;
    }

}
