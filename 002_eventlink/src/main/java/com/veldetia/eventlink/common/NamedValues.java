/*
 * Map from string names to string values, adding no behavior.
 */
package com.veldetia.eventlink.common;

import java.util.HashMap;

public class NamedValues extends HashMap<String, String> {

}
