/*
 * Typed reads of the node parameters: most getters come in a name-only form returning String or a
 * boxed type, and a form taking a default; hasParameter tests presence.
 */
package com.veldetia.mc.node;

/** The node's parameters, typed. */
public interface Parameters {

    String getParameter(String name);

    String getParameter(String name, String defaultValue);

    Integer getIntParameter(String name);

    int getIntParameter(String name, int defaultValue);

    Boolean getBoolParameter(String name);

    boolean getBoolParameter(String name, boolean defaultValue);

    boolean hasParameter(String parameterName);
}
