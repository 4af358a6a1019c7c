package com.veldetia.eventlink.core.tools.packages;

/**
 * Mutable parameter defines parameter that could be changed by user.
 *
 */
public interface MutableParameter {

	/**
	 * Type codes returned by getType() to tell parameter kinds apart.
	 */
	public static final int TYPE_PARAM = 100;
	public static final int TYPE_HOST = 200;
	public static final int TYPE_SETTING = 300;
	
	/**
	 * Returns if parameter could be changed by user.
	 * 
	 * @return true if parameter could be changed
	 */
	boolean isMutable();

	/**
	 * Set parameter value
	 * 
	 * @param value value to be set
	 */
	void setValue(String value);

	/**
	 * Returns parameter's value
	 * 
	 * @return parameter value
	 */
	String getValue();

	/**
	 * Returns name of the parameter
	 * 
	 * @return name of the parameter
	 */
	String getName();

	int getType();

}
