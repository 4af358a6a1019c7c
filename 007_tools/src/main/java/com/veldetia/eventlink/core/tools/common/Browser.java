/*
 * Contract for a listing that supplies one header line and a list of formatted data lines.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.List;

public interface Browser {

  List<String> getData() throws ToolException;

  String getTitle();

}
