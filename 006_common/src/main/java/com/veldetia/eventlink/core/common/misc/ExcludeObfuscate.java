/*
 * Marker annotation kept in class files, invisible to runtime reflection.
 */
package com.veldetia.eventlink.core.common.misc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.CLASS)
public @interface ExcludeObfuscate {

}
