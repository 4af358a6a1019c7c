-- Views, each defined from the columns its readers select.

-- Node Manager state per host (tools DBStatusLoader, HostStatus): RUNNING while the heartbeat that
-- SystemMonitor writes into EL_COMPONENT_STATUS is recent, FAILED when a running Node Manager
-- stopped refreshing it, STOPPED otherwise. Every host of EL_HOSTS has a row.
create view el_v_host_nm_status as
select h.host,
       case when c.status = 'R' and c.updatetime > localtimestamp - interval '5 minutes' then 'RUNNING'
            when c.status = 'R' then 'FAILED'
            else 'STOPPED' end as status
from el_hosts h
left join el_component_status c on c.host = h.host and c.name = 'EventLink';

-- One row per node (LegacyNodeStatus): the node's state in EL_NODE_LOG when it is one of
-- RUNNING, STOPPED and FAILED, else UNKNOWN.
create view el_v_node_status as
select nodeid,
       case when status in ('RUNNING', 'STOPPED', 'FAILED') then status else 'UNKNOWN' end as status
from el_node_log;

-- Every stream order on every host (tools DBStatusLoader, PendingOrder): PENDING until that host's
-- Node Manager has finished it in EL_NM_HOST_ORDERS.
create view el_v_pending_orders as
select o.streamid, o.orderid, h.host,
       case when ho.endtimegmt is null then 'PENDING' else 'OK' end as status
from el_nm_orders o
cross join el_hosts h
left join el_nm_host_orders ho on ho.orderid = o.orderid and ho.host = h.host
where o.streamid > 0;

-- Orders with the names of their stream and node (EnrichedOrder).
create view el_v_enriched_orders as
select o.orderid, o.ordergivenat, o.username, o.type, o.streamid, o.streamversionid, o.nodeid,
       o.parameter1, o.parameter2, o.parameter3, o.info1, o.info2,
       s.name as streamname, n.name as nodename
from el_nm_orders o
left join el_streams s on s.streamid = o.streamid
left join el_node_log n on n.nodeid = o.nodeid;

-- Streams with their active version (EL_STREAM_LOG, 0 when none) and latest version (ProcessStream).
create view el_v_process_streams as
select s.streamid, s.name,
       coalesce(l.currentstreamversionid, 0) as activeversionid,
       coalesce(l.currentstreamversion, 0) as activeversion,
       v.streamversionid as latestversionid, v.streamversion as latestversion, v.modificationtime as lastmodified
from el_streams s
left join el_stream_log l on l.streamid = s.streamid
left join el_stream_versions v on v.streamid = s.streamid
      and v.streamversion = (select max(x.streamversion) from el_stream_versions x where x.streamid = s.streamid and x.deleted = 0)
where s.deleted = 0;

-- Number of realtime nodes (NodeFlags 'R' at index 2) per stream version; positive reads as
-- online (EnrichedStreamVersion).
create view el_v_stream_versions as
select v.streamversionid,
       (select count(*) from el_nodes n
        where n.streamversionid = v.streamversionid and substr(n.nodeflags, 3, 1) = 'R')::integer as is_online
from el_stream_versions v;

-- Events with severity (EventType: I 25, W 50, E 75), names and origin (EnrichedEvent).
create view el_v_sortable_events as
select e.eventid, e.eventtype, e.eventtimegmt, e.eventtimelocal, e.eventtimelocaltz, e.eventtimesystem,
       e.eventtimesystemtz, e.host, e.key, e.message, e.streamid, e.nodeid, e.orderid, e.ackuser,
       case e.eventtype when 'E' then 75 when 'W' then 50 else 25 end as severity,
       n.name as nodename, s.name as streamname,
       case when e.nodeid > 0 then 'NODE' when e.streamid > 0 then 'STREAM' else 'HOST' end as origintype
from el_events e
left join el_node_log n on n.nodeid = e.nodeid
left join el_streams s on s.streamid = e.streamid;

-- The newest EL_BUFFER_STATISTICS row of every buffer (LatestBufferStatisticsEntry).
create view el_v_latest_buffer_statistics as
select distinct on (host, streamid, linkname, writingnodeid, linkcopynumber)
       host, streamid, linkname, writingnodeid, linkcopynumber, timegmt, bytes, files, records,
       timelocal, timelocaltz, timesystem, timesystemtz
from el_buffer_statistics
order by host, streamid, linkname, writingnodeid, linkcopynumber, timegmt desc;

-- What waits in the input buffers of each node of a stream's active version
-- (InputBufferStatisticsEntry): the latest statistics of its input links, summed.
create view el_v_input_buffer_statistics as
select l.streamid, n.nodeversionid,
       sum(b.bytes)::bigint as bytes, sum(b.files)::bigint as files, sum(b.records)::bigint as records,
       s.name as streamname, n.name as nodename, min(sb.oldestfilesystem) as oldestfilesystem,
       l.currentstreamversionid as streamversionid, l.currentstreamversion as streamversion
from el_stream_log l
join el_streams s on s.streamid = l.streamid
join el_nodes n on n.streamversionid = l.currentstreamversionid
join el_node_links k on k.nodeversionid = n.nodeversionid and k.direction = 'I'
join el_v_latest_buffer_statistics b on b.streamid = l.streamid and b.linkname = k.linkname
      and b.writingnodeid = k.writingnodeid and b.linkcopynumber = k.linkcopynumber
left join el_stream_buffers sb on sb.streamid = b.streamid and sb.host = b.host and sb.linkname = b.linkname
      and sb.writingnodeid = b.writingnodeid and sb.linkcopynumber = b.linkcopynumber
group by l.streamid, n.nodeversionid, s.name, n.name, l.currentstreamversionid, l.currentstreamversion;

-- Collectors (C) and distributors (D) of each stream, in its active version (MONITORED 'Y') or else
-- its latest one ('N'), with node status (NodeStatusEnum order), stream group and the network
-- element files that Configuration looks up, in the configuration first, then in the application
-- (NetworkModelNodeStatus). No file name is known for TRANSFERXSD.
create view el_v_nemo_all_nodes as
select n.nodeid, n.nodeversionid, n.name as nodename,
       case when substr(n.nodetype, 1, 1) = 'C' then 'C' else 'D' end as nodetype,
       case nl.status when 'RUNNING' then 0 when 'STOPPED' then 1 when 'PENDING' then 2 when 'FAILED' then 3 else 4 end as nodestatus,
       v.streamid, v.streamversionid, s.name as streamname, g.groupid, g.name as groupname,
       case when l.currentstreamversionid = v.streamversionid then 'Y' else 'N' end as monitored,
       coalesce((select f.filecontent from el_configuration_files f
                 where f.cfgversionid = n.cfgversionid and f.filename = substr(p.filename, 1, length(p.filename) - 3) || 'xsd' limit 1),
                (select f.filecontent from el_application_files f
                 where f.appversionid = n.appversionid and f.filename = substr(p.filename, 1, length(p.filename) - 3) || 'xsd' limit 1)) as paramxsd,
       p.filecontent as paramxml,
       null::oid as transferxsd,
       coalesce((select f.filecontent from el_configuration_files f
                 where f.cfgversionid = n.cfgversionid and f.filename = 'transferconfigurations.xml' limit 1),
                (select f.filecontent from el_application_files f
                 where f.appversionid = n.appversionid and f.filename = 'transferconfigurations.xml' limit 1)) as transferxml,
       coalesce((select f.filecontent from el_configuration_files f
                 where f.cfgversionid = n.cfgversionid and f.filename = 'customdescription.xml' limit 1),
                (select f.filecontent from el_application_files f
                 where f.appversionid = n.appversionid and f.filename = 'customdescription.xml' limit 1)) as customparamxml,
       coalesce((select f.filecontent from el_configuration_files f
                 where f.cfgversionid = n.cfgversionid and f.filename = 'transferconfigurations.xsl' limit 1),
                (select f.filecontent from el_application_files f
                 where f.appversionid = n.appversionid and f.filename = 'transferconfigurations.xsl' limit 1)) as transferxsl
from el_nodes n
join el_stream_versions v on v.streamversionid = n.streamversionid
join el_streams s on s.streamid = v.streamid
left join el_stream_log l on l.streamid = v.streamid
left join el_node_log nl on nl.nodeid = n.nodeid
left join el_stream_group_membership m on m.streamid = s.streamid
left join el_stream_groups g on g.groupid = m.groupid
left join lateral (select f.filename, f.filecontent from el_configuration_files f
                   where f.cfgversionid = n.cfgversionid and f.filetype = 'XML_NODE_PARAMS' limit 1) p on true
where (substr(n.nodetype, 1, 1) = 'C' or substr(n.nodetype, 5, 1) = 'D')
  and v.streamversionid = coalesce(nullif(l.currentstreamversionid, 0),
        (select max(x.streamversionid) from el_stream_versions x where x.streamid = v.streamid and x.deleted = 0));
