/*
 * Singleton Parameters view over Nodebase node parameters. Every typed getter reads through
 * getParameter, which trims the Nodebase string and returns null unless StringUtils.hasLength
 * accepts the trimmed value. The typed getters then parse that value, and the overloads with a
 * default return the default whenever the result is null. hasParameter asks Nodebase directly and
 * does not go through getParameter.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.StringUtils;
import com.veldetia.mc.node.Parameters;

public class NodebaseParameters implements Parameters {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to obtain an
     * instance.
     */
    private static NodebaseParameters instance = new NodebaseParameters();

    private NodebaseParameters() {
    }

    public String getParameter(final String name) {

        String param = Nodebase.nb_get_parameter_string(name);
        param = param != null ? param.trim() : param;
        return StringUtils.hasLength(param) ? param : null;
    }

    public String getParameter(final String name, final String defaultValue) {

        final String value = getParameter(name);
        return value != null ? value : defaultValue;
    }

    public Integer getIntParameter(final String name) {

        final String value = getParameter(name);

        if (value == null || value.equals("")) {

            return null;

        }

        try {

            return value != null ? Integer.parseInt(value) : null;

        } catch (NumberFormatException e) {

            // Text that is not an integer, such as "12a", throws CcpException naming the parameter
            // and its raw value. The overload with a default does not catch this, so it throws too
            // rather than falling back.
            throw new CcpException("Numeric parameter '" + name + "' had invalid value: " + value, e);

        }
    }

    public int getIntParameter(final String name, final int defaultValue) {

        final Integer value = getIntParameter(name);
        return value != null ? value : defaultValue;
    }

    public Boolean getBoolParameter(final String name) {

        final String value = getParameter(name);
        // Boolean.parseBoolean returns true only for "true" in any letter case; any other present
        // value, such as "yes", gives false. Null is returned only when the value is absent.
        return value != null ? Boolean.parseBoolean(value) : null;
    }

    public boolean getBoolParameter(final String name, final boolean defaultValue) {

        final Boolean value = getBoolParameter(name);
        return value != null ? value : defaultValue;
    }

    public boolean hasParameter(String parameterName) {
        return Nodebase.nb_parameter_exists(parameterName) != 0;
    }

    @Override
    public int hashCode() {

        // The hash is a constant, which matches equals treating every instance of this class as
        // equal.
        return Nodebase.class.hashCode() + 12345;
    }

    @Override
    public boolean equals(final Object obj) {

        if (obj == null) {

            return false;

        }

        return obj.getClass().getCanonicalName().equals(getClass().getCanonicalName());
    }

    public static NodebaseParameters getInstance() {
        return instance;
    }
}
