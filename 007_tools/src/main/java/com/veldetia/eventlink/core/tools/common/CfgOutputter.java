/*
 * Prints CfgDto entries as a numbered table of version and description, with the same column
 * widths as the other package outputters.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.CfgDto;

import java.util.List;

public class CfgOutputter extends LineOutputter<CfgDto> {

  private long lineNum;

  public CfgOutputter(List<CfgDto> cfgDtos) {
    super(cfgDtos);
  }

  @Override
  protected String getTitle() {
    // Each title print restarts numbering at 1, and getLine then post-increments, so three entries
    // are numbered 1, 2 and 3.
    lineNum = 1;
    return getLine("ID", "Version", "Description");
  }

  @Override
  protected String getLine(CfgDto cfgDto) {
    return getLine(Long.toString(lineNum++), cfgDto.getVersion(), cfgDto.getDescription());
  }

  private String getLine(String id, String version, String description) {
    return StringUtil.printf("%->5s %->40s %->30s", getLineArgs(id, version, description));
  }

}
