/*
 * Prints LibDto entries as numbered rows of version and description under a matching header.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.LibDto;

import java.util.List;

public class LibOutputter extends LineOutputter<LibDto> {

  private long lineNum;

  public LibOutputter(List<LibDto> libDtos) {
    super(libDtos);
  }

  @Override
  protected String getTitle() {
    // LineOutputter calls getTitle before any getLine, so resetting here makes each output() start
    // at 1 instead of continuing from an earlier run.
    lineNum = 1;
    return getLine("ID", "Version", "Description");
  }

  @Override
  protected String getLine(LibDto libDto) {
    return getLine(Long.toString(lineNum++), libDto.getVersion(), libDto.getDescription());
  }

  private String getLine(String id, String version, String description) {
    return StringUtil.printf("%->5s %->40s %->30s", getLineArgs(id, version, description));
  }

}
