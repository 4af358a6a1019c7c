/*
 * Reads streams and their statuses from the database and returns them either as StreamDto objects
 * or as text lines matching the header built by AbstractStreamBrowser. Raw rows, one per stream
 * version, are merged by stream id into one row with a comma-joined AllVersions field. getStreams
 * and getData both start from that merged list and look up each stream's status by id. Before
 * creating a node browser, the node browser methods check that a stream config exists.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBStatusLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.maintenance.ConciseDbNodeBrowser;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.management.DbNodeBrowser;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamState;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DbStreamBrowser extends AbstractStreamBrowser {

  public DbStreamBrowser(StreamFilter type) {
    super(type);
  }

  @Override
  public List<StreamDto> getStreams() throws ToolException {
    Map<String, String> statuses = getStreamStatuses();
    List<StreamDto> streamDtos = new ArrayList<StreamDto>();

    List<DBStruct> streams = loadStreams();

    for (DBStruct stream : streams) {
      // In monitored mode, streams whose current version is 0 are dropped; unmonitored mode keeps
      // every stream.
      if (monitored && stream.getInt("CurrentStreamVersion") == 0) {//$NON-NLS-1$
        continue;
      }

      streamDtos.add(toStreamDto(stream, statuses));
    }

    return streamDtos;
  }

  /**
   * Loads streams and statuses again on each call; the line layout follows the monitored flag and
   * matches the header widths.
   */
  @Override
  public List<String> getData() throws ToolException {
    List<DBStruct> all = loadStreams();
    List<String> data = new ArrayList<String>();
    String line;
    String status;
    Map<String, String> statuses = getStreamStatuses();

    DBStruct stream;
    for (int i = 0; i < all.size(); i++) {
      stream = all.get(i);

      if (monitored) {
        // A stream with no entry in the status map is skipped, so the monitored listing shows only
        // streams that have a status.
        status = statuses.get(stream.getInt("StreamID") + ""); // running streams only //$NON-NLS-1$
        if (status == null) {
          continue;
        }
        Object[] args = new Object[] { stream.getInt("StreamID") + "", stream.getString("Name"), stream.getInt("CurrentStreamVersion") + "", status };//$NON-NLS-1$
        line = StringUtil.printf("%->5s %->45s %->15s %->9s", args);
        data.add(line);
      } else {
        status = statuses.get(stream.getInt("StreamID") + ""); //$NON-NLS-1$
        int activeVersion = stream.getInt("CurrentStreamVersion");//$NON-NLS-1$
        String activeVersionText = "-";
        // Current version 3 with status S shows as "3 (S)", while version 0 shows "-" whatever the
        // status.
        if (activeVersion != 0) {
          activeVersionText = activeVersion + " (" + status + ")";
        }
        // AllVersions is the comma list built by loadStreams, passed with 20, the width of the
        // Versions column in the header.
        Object[] args = new Object[] { stream.getInt("StreamID") + "", stream.getString("Name"), Utils.parseVersions(stream.getString("AllVersions"), 20), activeVersionText };//$NON-NLS-1$
        line = StringUtil.printf("%->5s %->35s %->20s %->15s", args);
        data.add(line);
      }
    }

    return data;
  }

  @Override
  public DbNodeBrowser getNodeBrowser(StreamId streamId) {
    return new DbNodeBrowser(streamId);
  }

  /**
   * The status map is keyed by stream id as a decimal string, which is why callers append "" to
   * the int id before the lookup.
   */
  private Map<String, String> getStreamStatuses() throws ToolException {
    try {
      DBStatusLoader loader = new DBStatusLoader();
      Map<String, String> statuses = loader.getStreamStatuses();
      return statuses;
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57003"));
    }
  }

  /**
   * Returns one row per stream id in ascending id order, because the TreeMap sorts its keys. The
   * first row seen for an id is kept, so its other fields win over later rows.
   */
  private List<DBStruct> loadStreams() throws ToolException {
    List<DBStruct> streams = null;
    Map<Integer, DBStruct> mappedStreams = new TreeMap<Integer, DBStruct>();

    try {
      DBStreamLoader streamLoader = new DBStreamLoader();
      streams = streamLoader.loadStreams();
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57001"));
    }

    for (int i = 0; i < streams.size(); i++) {
      DBStruct stream = streams.get(i);

      Integer streamID = new Integer(stream.getInt("StreamID"));//$NON-NLS-1$

      DBStruct mappedStream = mappedStreams.get(streamID);

      // The kept row's AllVersions starts with its own version, and each later row for that id
      // appends ",N". Rows for stream 4 with versions 1, 2 and 5 end as "1,2,5".
      if (mappedStream == null) {
        mappedStream = stream;
        mappedStreams.put(streamID, mappedStream);
        mappedStream.setString("AllVersions", mappedStream.getInt("StreamVersion") + "");//$NON-NLS-1$
      } else {
        // store versions in temporary field (will be formatted later)
        String allVersions = mappedStream.getString("AllVersions") + "," + stream.getInt("StreamVersion");//$NON-NLS-1$
        mappedStream.setString("AllVersions", allVersions);//$NON-NLS-1$
      }
    }

    List<DBStruct> all = new ArrayList<DBStruct>();
    all.addAll(mappedStreams.values());
    return all;
  }

  /**
   * Translates from DBStruct storage to WS DTO storage
   *
   * @param stream instance of stream from DB
   * @param streamStatuses - collection of stream statuses as <StreamId, StreamState> pair
   * @return streamDto
   */
  private StreamDto toStreamDto(DBStruct stream, Map<String, String> streamStatuses) {

    String state = streamStatuses.get(String.valueOf(stream.getInt("StreamId")));

    // A stream without a status entry becomes UNMONITORED; otherwise valueOf needs the status text
    // to be an exact StreamState constant name.
    StreamDto streamDto = new StreamDto(new StreamId((long) stream.getInt("StreamId")), stream.getString("Name"),
            new StreamVersionId((long) stream.getInt("CurrentStreamVersionId")), stream.getInt("CurrentStreamVersion"),
            new Date(), //
            state == null ? StreamState.UNMONITORED : StreamState.valueOf(state), //
            transformVersionListingToDtos(stream, Utils.toLongList(stream.getString("AllVersions"))));//$NON-NLS-1$
    return streamDto;
  }

  /**
   * Builds one StreamVersionDto per version number. Only the stream id, name and number come from
   * the row; the rest are version id 0, an empty string, false and an empty list.
   */
  private List<StreamVersionDto> transformVersionListingToDtos(DBStruct stream, List<? extends Number> versions) {
    StreamId streamId = new StreamId((long) stream.getInt("StreamId"));
    String name = stream.getString("Name");
    List<StreamVersionDto> versionDtos = new ArrayList<StreamVersionDto>();

    for (Number version : versions) {
      versionDtos.add(new StreamVersionDto(streamId,
              new StreamVersionId(0L),
              name,
              "",
              version.intValue(), false,
              new ArrayList<>()));

    }

    return versionDtos;
  }
  
  /**
   * Throws ToolException SYSTEMTOOLS58029 when no config exists for the name and version;
   * otherwise it creates the node browser with false.
   */
  @Override
  public ConciseNodeBrowser getConciseNodeBrowser(String streamName, int streamVersion) throws DBException {
    DBStreamConfigLoader streamConfigLoader = new DBStreamConfigLoader();
    if (streamConfigLoader.loadStreamConfig(streamName, streamVersion) == null) {
      throw new ToolException(
              new ELMessage("SYSTEMTOOLS58029", streamName, String.valueOf(streamVersion)));//$NON-NLS-1$
    }
    return new ConciseDbNodeBrowser(streamName, streamVersion, false);
  }
  
  /**
   * Runs the same config check, but passes true as the last constructor argument.
   */
  @Override
  public ConciseNodeBrowser getMultineNodeBrowser(String streamName, int streamVersion) throws DBException {
    DBStreamConfigLoader streamConfigLoader = new DBStreamConfigLoader();
    if (streamConfigLoader.loadStreamConfig(streamName, streamVersion) == null) {
      throw new ToolException(
              new ELMessage("SYSTEMTOOLS58029", streamName, String.valueOf(streamVersion)));//$NON-NLS-1$
    }
    return new ConciseDbNodeBrowser(streamName, streamVersion, true);
  }
  

}
