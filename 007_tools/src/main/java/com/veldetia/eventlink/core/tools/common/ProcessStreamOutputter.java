/*
 * Formats process streams as fixed-width rows: a title row, then one row per stream with id, name,
 * a condensed version list and the active version with its state, in that column order.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamState;

import java.util.List;

public class ProcessStreamOutputter extends LineOutputter<StreamDto> {

    public ProcessStreamOutputter(List<StreamDto> streamDtos) {
        super(streamDtos);
    }

    @Override
    protected String getTitle() {
        return getLine("ID", "Name", "Active Version", null, "Versions");
    }

    @Override
    protected String getLine(StreamDto streamDto) {
        return getLine(String.valueOf(streamDto.getStreamId().getValue()), streamDto.getName(),
            String.valueOf(streamDto.getActiveVersion()),
            streamDto.getState().name(),
            Utils.parseVersions(Utils.getStreamVersionsAsNumbers(streamDto.getVersions()), 20));
    }

    /**
     * Columns are filled as id, name, versions, active version, so the title's "Versions" heading
     * comes before "Active Version". The title has a null state and gets no suffix; active version
     * 3 with state S reads "3 (S)".
     */
    private String getLine(String id, String name, String activeVersion, String state, String versions) {
        Object[] args = getLineArgs(id, name, versions, activeVersion + (state == null? "": " (" + state + ")"));
        // An unmonitored stream, matched ignoring case, shows "-" instead of its active version.
        if (state != null && StreamState.UNMONITORED.name().equalsIgnoreCase(state)) {
            args = getLineArgs(id, name, versions, "-");
        }
        return StringUtil.printf("%->5s %->35s %->20s %->15s", args);
    }
}
