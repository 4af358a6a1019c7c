-- Hosts, system settings, Node Manager orders, what runs where, events.

create table el_hosts (
    host                     varchar(100) not null,
    address                  varchar(200),
    localtz                  integer,
    oriserverport            integer,
    portrangemax             integer,
    portrangemin             integer,
    portserverport           integer,
    primary key (host)
);

create table el_host_directories (
    host                     varchar(100) not null,
    type                     varchar(10) not null,
    path                     varchar(256),
    threshold                bigint,
    primary key (host, type)
);

create table el_host_ports (
    host                     varchar(100) not null,
    key                      varchar(255) not null,
    pid                      integer,
    port                     integer,
    nodetype                 varchar(16),
    primary key (host, key)
);

-- One row, SYSTEMCONFIGID 1. SENDWARNINGS is 0/1.
create table el_system_config (
    systemconfigid           bigint not null,
    systemtimezone           varchar(50),
    diagfiles                integer,
    diagrowsperfile          bigint,
    datazerothreshold        integer,
    alarmdispatcherhost      varchar(200),
    alarmdispatcherport      integer,
    sendwarnings             smallint,
    execlogdays              integer,
    trswarningthreshold      bigint,
    primary key (systemconfigid)
);

create table el_params (
    component                varchar(30) not null,
    parameter                varchar(50) not null,
    value                    varchar(100),
    primary key (component, parameter)
);

-- Filled by the tools' DBMessageLoader from the message catalogue (type ERROR, INFO or WARNING).
create table el_system_messages (
    key                      varchar(20) not null,
    type                     varchar(10),
    message                  varchar(2000),
    explanation              varchar(2000),
    primary key (key)
);

create table el_component_status (
    host                     varchar(100) not null,
    name                     varchar(50) not null,
    updatetime               timestamp,
    status                   varchar(1),
    primary key (host, name)
);

-- The tools insert orders without ORDERID.
create table el_nm_orders (
    orderid                  bigint not null default nextval('el_orderid_seq'),
    ordergivenat             timestamp,
    username                 varchar(30),
    type                     varchar(100),
    streamid                 bigint,
    streamversionid          bigint,
    nodeid                   bigint,
    parameter1               varchar(4000),
    parameter2               varchar(4000),
    parameter3               varchar(4000),
    info1                    varchar(200),
    info2                    varchar(200),
    primary key (orderid)
);

create table el_nm_host_orders (
    orderid                  bigint not null,
    host                     varchar(100) not null,
    status                   varchar(10),
    endtimegmt               timestamp,
    endtimelocal             timestamp,
    starttimegmt             timestamp,
    starttimelocal           timestamp,
    starttimelocaltz         integer,
    starttimesystem          timestamp,
    starttimesystemtz        integer,
    endtimelocaltz           integer,
    endtimesystem            timestamp,
    endtimesystemtz          integer,
    primary key (orderid, host)
);

-- ABORTABLE and CRITICAL are written by the Node Manager as Java booleans.
create table el_nm_order_phases (
    orderid                  bigint not null,
    host                     varchar(100) not null,
    phaseid                  bigint not null,
    type                     varchar(100),
    status                   varchar(10),
    starttimegmt             timestamp,
    starttimelocal           timestamp,
    starttimelocaltz         integer,
    starttimesystem          timestamp,
    starttimesystemtz        integer,
    endtimegmt               timestamp,
    endtimelocal             timestamp,
    endtimelocaltz           integer,
    endtimesystem            timestamp,
    endtimesystemtz          integer,
    progressinfo             varchar(200),
    parameter1               varchar(4000),
    parameter2               varchar(4000),
    parameter3               varchar(4000),
    info1                    varchar(200),
    info2                    varchar(200),
    streamid                 bigint,
    targetid                 varchar(200),
    abortable                boolean,
    critical                 boolean,
    primary key (orderid, host, phaseid)
);

create table el_exec_streams (
    streamversionid          bigint not null,
    host                     varchar(100) not null,
    activeversion            smallint,
    primary key (streamversionid, host)
);

create table el_exec_nodes (
    streamversionid          bigint not null,
    host                     varchar(100) not null,
    nodeversionid            bigint not null,
    status                   varchar(10),
    nodeexecid               bigint,
    primary key (streamversionid, host, nodeversionid)
);

-- Settings of the nodes running on a host (ExecNodeSettingVO).
create table el_exec_node_settings (
    streamversionid          bigint not null,
    host                     varchar(100) not null,
    nodeversionid            bigint not null,
    name                     varchar(50) not null,
    value                    varchar(2000),
    primary key (streamversionid, host, nodeversionid, name)
);

create table el_exec_dirnodes (
    streamversionid          bigint not null,
    host                     varchar(100) not null,
    linkname                 varchar(20) not null,
    writingnodeid            bigint not null,
    linkcopynumber           integer not null,
    exechost                 varchar(100) not null,
    dataroot                 varchar(500),
    primary key (streamversionid, host, linkname, writingnodeid, linkcopynumber, exechost)
);

create table el_node_executions (
    nodeexecid               bigint not null,
    nodeid                   bigint,
    endtimesystem            timestamp,
    starttimesystem          timestamp,
    endtimegmt               timestamp,
    starttimegmt             timestamp,
    status                   varchar(10),
    streamid                 bigint,
    streamversionid          bigint,
    host                     varchar(100),
    starttimelocal           timestamp,
    starttimelocaltz         integer,
    starttimesystemtz        integer,
    endtimelocal             timestamp,
    endtimelocaltz           integer,
    endtimesystemtz          integer,
    primary key (nodeexecid)
);

create table el_stream_buffers (
    streamid                 bigint not null,
    host                     varchar(100) not null,
    linkname                 varchar(20) not null,
    writingnodeid            bigint not null,
    linkcopynumber           integer not null,
    directorypath            varchar(1024),
    internalformat           smallint,
    newestfilesystem         timestamp,
    oldestfilesystem         timestamp,
    oldestfilegmt            timestamp,
    oldestfilelocal          timestamp,
    oldestfilelocaltz        integer,
    oldestfilesystemtz       integer,
    newestfilegmt            timestamp,
    newestfilelocal          timestamp,
    newestfilelocaltz        integer,
    newestfilesystemtz       integer,
    primary key (streamid, host, linkname, writingnodeid, linkcopynumber)
);

-- The audit collector inserts events without EVENTID.
create table el_events (
    eventid                  bigint not null default nextval('el_eventid_seq'),
    eventtype                char(1),
    eventtimegmt             timestamp,
    eventtimelocal           timestamp,
    eventtimelocaltz         integer,
    eventtimesystem          timestamp,
    eventtimesystemtz        integer,
    host                     varchar(100),
    key                      varchar(20),
    message                  varchar(2000),
    streamid                 bigint,
    nodeid                   bigint,
    orderid                  bigint,
    ackuser                  varchar(30),
    primary key (eventid)
);

-- Messages of an event (EventMessage).
create table el_event_messages (
    messageid                bigint not null,
    eventid                  bigint,
    key                      varchar(20),
    message                  varchar(2000),
    primary key (messageid)
);
