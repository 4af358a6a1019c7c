/*
 * Prints StreamDto objects as a table of id, name, active version and state, using the same column
 * widths as the monitored header in AbstractStreamBrowser.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.streams.StreamDto;

import java.util.List;

public class MonitoredStreamOutputter extends LineOutputter<StreamDto> {

  public MonitoredStreamOutputter(List<StreamDto> streamDtos) {
    super(streamDtos);
  }

  @Override
  protected String getTitle() {
    return getLine("ID", "Name", "Active Version", "Status");
  }

  @Override
  protected String getLine(StreamDto streamDto) {
    // The id is printed as its decimal long value and the state as its enum constant name.
    return getLine(String.valueOf(streamDto.getStreamId().getValue()), streamDto.getName(),
            String.valueOf(streamDto.getActiveVersion()), streamDto.getState().name());
  }

  private String getLine(String id, String name, String activeVersion, String state) {
    return StringUtil.printf("%->5s %->45s %->15s %->9s", getLineArgs(id, name, activeVersion, state));
  }

}
