/*
 * Prints a numbered table of AppDto entries with version and description, numbering the rows
 * itself through a counter that getTitle and getLine share.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.AppDto;

import java.util.List;

public class AppOutputter extends LineOutputter<AppDto> {

  private long lineNum;

  public AppOutputter(List<AppDto> appDtos) {
    super(appDtos);
  }

  @Override
  protected String getTitle() {
    // LineOutputter prints the title before any line, so resetting the counter here makes each
    // output() run number its rows from 1.
    lineNum = 1;
    return getLine("ID", "Version", "Description");
  }

  @Override
  protected String getLine(AppDto appDto) {
    return getLine(Long.toString(lineNum++), appDto.getVersion(), appDto.getDescription());
  }

  private String getLine(String id, String version, String description) {
    return StringUtil.printf("%->5s %->40s %->30s", getLineArgs(id, version, description));
  }

}
