/*
 * Extends the generic browser with stream access: listing streams, opening a node browser for a
 * stream id, and opening two kinds of concise node browser for a named stream at a version number.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamDto;

import java.util.List;

public interface StreamBrowser extends Browser {

    /**
     * Given at construction; MONITORED selects monitored streams, and otherwise process streams
     * are listed, as in RestStreamBrowser.
     */
    enum StreamFilter {
        ALL, MONITORED;
    }

    public List<StreamDto> getStreams() throws ToolException;

    public NodeBrowser getNodeBrowser(StreamId streamId);

    public ConciseNodeBrowser getConciseNodeBrowser(String streamName, int streamVersionNumber) throws DBException;

    public ConciseNodeBrowser getMultineNodeBrowser(String streamName, int streamVersionNumber) throws DBException;
}
