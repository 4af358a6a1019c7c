/*
 * Lists process streams through the stream REST services and opens node browsers for a chosen
 * stream version. getStreams picks monitored or process streams from the filter and caches the
 * result. getData formats that list into text rows. getNodeBrowser reuses the cache to find a
 * stream's active version before fetching its details.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.management.EmptyNodeBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.management.RestNodeBrowser;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamDetailsService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.StreamDetails;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestStreamBrowser extends AbstractStreamBrowser {

    private StreamService streamService;
    private StreamDetailsService streamDetailsService;

    /**
     * Cache of the last getStreams result; it is empty until the first call and is replaced
     * wholesale on each call.
     */
    private List<StreamDto> streams = Collections.emptyList();

    public RestStreamBrowser(StreamService streamService, StreamDetailsService streamDetailsService, StreamFilter type) {
        super(type);
        this.streamService = streamService;
        this.streamDetailsService = streamDetailsService;
    }

    @Override
    public List<StreamDto> getStreams() throws ToolException {
        if (isMonitored()) {
            streams = streamService.getMonitoredStreams();
        } else {
            streams = streamService.getProcessStreams();
        }
        return streams;
    }

    @Override
    public List<String> getData() throws ToolException {
        List<StreamDto> all = getStreams();
        List<String> data = new ArrayList<>();
        for (StreamDto stream : all) {
            // Monitored mode shows id, name, active version and state, and skips any stream whose
            // state is null.
            if (monitored) {
                if (stream.getState() != null) {
                    Object[] args = new Object[]{stream.getStreamId().getValue(), stream.getName(), stream.getActiveVersion(), stream.getState()};
                    String line = StringUtil.printf("%->5s %->45s %->15s %->9s", args);
                    data.add(line);
                }
            } else {
                // Otherwise an active version of 0 shows "-", and version 4 in state S reads "4
                // (S)". The versions column comes before the active one.
                long activeVersion = stream.getActiveVersion();
                String activeVersionText = "-";
                if (activeVersion != 0L) {
                    activeVersionText = activeVersion + " (" + stream.getState() + ")";
                }
                Object[] args = new Object[]{stream.getStreamId().getValue(), stream.getName(), Utils.parseVersions(Utils.getStreamVersionsAsNumbers(stream.getVersions()), 20), activeVersionText};
                String line = StringUtil.printf("%->5s %->35s %->20s %->15s", args);
                data.add(line);
            }
        }
        return data;
    }

    @Override
    public NodeBrowser getNodeBrowser(StreamId streamId) {
        // Loads the cache on first use. If the service returns no streams, every call fetches
        // again.
        if (streams.isEmpty()) {
            getStreams();
        }
        // If no active version is found for the id, an EmptyNodeBrowser is returned instead of
        // failing.
        StreamVersionId versionId = Utils.findActiveStreamVersionId(streams, streamId);
        if (versionId != null) {
            StreamDetails stream = streamDetailsService.getStreamDetails(versionId);
            return new RestNodeBrowser(stream);
        } else {
            return new EmptyNodeBrowser();
        }
    }

    @Override
    public ConciseNodeBrowser getConciseNodeBrowser(String streamName, int streamVersion) throws DBException {
        // Resolves the stream by name, then the numbered version. When that version is missing, a
        // ToolException with key SYSTEMTOOLS58029 carries the name and the number.
        StreamVersionDto stream = streamService.getStreamVersion(streamService.getStream(streamName), streamVersion);
        if (stream == null) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58029", streamName, String.valueOf(streamVersion)));
        }
        // Passing false is the only difference from getMultineNodeBrowser, which passes true for
        // the same details.
        return new ConciseRestNodeBrowser(streamDetailsService.getStreamDetails(stream.getStreamVersionId()), false);
    }

    @Override
    public ConciseNodeBrowser getMultineNodeBrowser(String streamName, int streamVersion) throws DBException {
        StreamVersionDto stream = streamService.getStreamVersion(streamService.getStream(streamName), streamVersion);
        if (stream == null) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58029", streamName, String.valueOf(streamVersion)));
        }
        // Same lookup and error as getConciseNodeBrowser; only the flag differs.
        return new ConciseRestNodeBrowser(streamDetailsService.getStreamDetails(stream.getStreamVersionId()), true);
    }
}
