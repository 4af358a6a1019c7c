package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

/**
 * A key with its value: a required audit key value of a counter rule, or an input id with its
 * counter entry.
 */
public class KeyValuePair
{
    private String key;
    /**
     * Untyped: the caller has to know whether this is a key value or a counter entry and cast the
     * value to match.
     */
    private Object value;

    /**
     * Both fields are set only here; a pair cannot be changed afterwards.
     */
    public KeyValuePair(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }
}
