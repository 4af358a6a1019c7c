package com.veldetia.eventlink.core.common.misc;

import com.veldetia.cs.os.process.VariableNotFound;

public class SystemUtils {

    /**
     * Get the value of an environment variable.
     * 
     * @param name
     *            the name of the variable, must not be null or empty
     * @return
     *            the value of the environment variable
     * @exception VariableNotFound
     *                If variable name is null, empty string or function cant find value for
     *                the variable with the given name.
     */
    public static String getEnv(String name) throws VariableNotFound {
	// Null and empty names are both rejected, so an empty name never reaches System.getenv.
	if (null == name || "".equals(name)) {
	    throw new VariableNotFound("Variable name must be specified.");
	}

	String value = System.getenv(name);

	// A variable that is set but empty is returned as "", not treated as missing.
	if (value == null) {
	    throw new VariableNotFound("Could not find value for environment variable " + name);
	}

	return value;
    }

    /**
     * Get the value of an environment variable.
     * 
     * @param pName
     *            the name of the variable, must not be null
     * @param pDefaultValue
     *            the default value to use if the variable is not set
     * @return
     *            the value of the environment variable
     * @exception IllegalArgumentException
     *                If variable name is null.
     */
    public static String getEnv(String pName, String pDefaultValue) {
	// Only null is rejected here; unlike the one-argument form, an empty name is passed to
	// System.getenv.
	if (pName == null) throw new IllegalArgumentException("name == null");

	String value = System.getenv(pName);
	return value != null ? value : pDefaultValue;
    }
}
