package com.veldetia.eventlink.core.nodemanager.csv.field;

/**
 * Base of the parts of a parsed record file: a key with a value of type T.
 */
public abstract class TypeBase<T>
{
	/**
	 * Key and value are null until set.
	 */
	private String key;
	private T value;

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public T getValue()
	{
		return value;
	}

	public void setValue(T value)
	{
		this.value = value;
	}
}
