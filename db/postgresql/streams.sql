-- Streams, their versions, nodes, links, groups and settings; the users' work copies (EL_WORK_*).

-- The tools write the 0/1 flags DELETED and REMOVELINK with setString and compare them with 0:
-- a text parameter may be stored into a smallint column, as on the original databases.
create cast (varchar as smallint) with inout as assignment;

-- DELETED is 0/1 here and in EL_STREAM_VERSIONS: the tools compare it with 0 and with '0'.
create table el_streams (
    streamid                 bigint not null,
    deleted                  smallint,
    description              varchar(2000),
    name                     varchar(50),
    primary key (streamid)
);

create table el_stream_versions (
    streamversionid          bigint not null,
    streamid                 bigint,
    defaulthost              varchar(100),
    description              varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    deleted                  smallint,
    previousversion          integer,
    streamversion            integer,
    primary key (streamversionid)
);

create table el_stream_params (
    streamversionid          bigint not null,
    parameter                varchar(50) not null,
    value                    varchar(2000),
    description              varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    primary key (streamversionid, parameter)
);

create table el_stream_settings (
    streamid                 bigint not null,
    name                     varchar(50) not null,
    value                    varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    primary key (streamid, name)
);

create table el_stream_log (
    streamid                 bigint not null,
    currentstreamversion     integer,
    currentstreamversionid   bigint,
    laststartsystem          timestamp,
    primary key (streamid)
);

create table el_stream_host_log (
    streamid                 bigint not null,
    host                     varchar(100) not null,
    currentstreamversion     integer,
    currentstreamversionid   bigint,
    primary key (streamid, host)
);

create table el_stream_metadata (
    streamversionid          bigint not null,
    metadata                 varchar(255),
    primary key (streamversionid)
);

create table el_stream_groups (
    groupid                  bigint not null,
    name                     varchar(50),
    description              varchar(2000),
    modificationtime         timestamp,
    username                 varchar(255),
    primary key (groupid)
);

create table el_stream_group_membership (
    membershipid             bigint not null,
    groupid                  bigint,
    streamid                 bigint,
    modificationtime         timestamp,
    username                 varchar(255),
    primary key (membershipid)
);

create table el_nodes (
    nodeversionid            bigint not null,
    description              varchar(2000),
    destinationid            varchar(30),
    host                     varchar(100),
    modificationtime         timestamp,
    name                     varchar(50),
    nodeflags                varchar(16),
    nodeid                   bigint,
    nodetype                 varchar(16),
    scalability              varchar(1),
    scalabilityhashfields    varchar(200),
    sourceid                 varchar(30),
    username                 varchar(30),
    cfgversionid             bigint,
    appversionid             bigint,
    streamversionid          bigint,
    remotenodeid             bigint,
    primary key (nodeversionid)
);

create table el_node_params (
    nodeversionid            bigint not null,
    parameter                varchar(50) not null,
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    description              varchar(2000),
    parameterflags           varchar(16),
    value                    varchar(2000),
    valuecheckregexp         varchar(1000),
    valuetype                char(1),
    valuetypeattrib          varchar(1000),
    modificationtime         timestamp,
    usercomment              varchar(2000),
    username                 varchar(30),
    primary key (nodeversionid, parameter)
);

-- REMOVELINK is 0/1: the tools select removelink=0.
create table el_node_links (
    nodeversionid            bigint not null,
    linkname                 varchar(20) not null,
    writingnodeid            bigint not null,
    linkcopynumber           integer not null,
    direction                char(1),
    modificationtime         timestamp,
    removelink               smallint,
    username                 varchar(30),
    type                     char(1),
    primary key (nodeversionid, linkname, writingnodeid, linkcopynumber)
);

create table el_node_settings (
    nodeid                   bigint not null,
    name                     varchar(50) not null,
    username                 varchar(30),
    modificationtime         timestamp,
    value                    varchar(2000),
    streamid                 bigint,
    primary key (nodeid, name)
);

-- ACTIVENODE, EL_EXEC_STREAMS.ACTIVEVERSION and EL_STREAM_BUFFERS.INTERNALFORMAT hold 0/1 (NumericBooleanType).
create table el_node_log (
    nodeid                   bigint not null,
    streamid                 bigint,
    type                     varchar(16),
    status                   varchar(10),
    name                     varchar(50),
    host                     varchar(100),
    activenode               smallint,
    messagekey               varchar(10),
    message                  varchar(1000),
    laststartsystem          timestamp,
    primary key (nodeid)
);

create table el_node_param_file (
    nodeid                   bigint not null,
    paramfile                oid,
    activestreamversionid    bigint,
    modificationtime         timestamp,
    username                 varchar(255),
    primary key (nodeid)
);

create table el_work_node_param_file (
    nodeid                   bigint not null,
    paramfile                oid,
    primary key (nodeid)
);

create table el_libs_in_nodes (
    nodeversionid            bigint not null,
    libversionid             bigint not null,
    primary key (nodeversionid, libversionid)
);

create table el_groups (
    groupversionid           bigint not null,
    name                     varchar(50),
    description              varchar(2000),
    cfgname                  varchar(50),
    modificationtime         timestamp,
    nodetype                 varchar(16),
    username                 varchar(30),
    streamversionid          bigint,
    primary key (groupversionid)
);

create table el_group_nodes (
    groupversionid           bigint not null,
    nodeversionid            bigint not null,
    primary key (groupversionid, nodeversionid)
);

create table el_group_params (
    groupversionid           bigint not null,
    parameter                varchar(50) not null,
    value                    varchar(2000),
    description              varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    usercomment              varchar(2000),
    valuetype                varchar(1),
    valuetypeattrib          varchar(1000),
    valuecheckregexp         varchar(1000),
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    parameterflags           varchar(16),
    primary key (groupversionid, parameter)
);

create table el_work_streams (
    streamversionid          bigint not null,
    streamid                 bigint,
    defaulthost              varchar(100),
    description              varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    originalstreamversionid  bigint,
    originalversion          integer,
    name                     varchar(50),
    primary key (streamversionid)
);

create table el_work_stream_params (
    streamversionid          bigint not null,
    parameter                varchar(50) not null,
    value                    varchar(2000),
    description              varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    primary key (streamversionid, parameter)
);

create table el_work_stream_metadata (
    streamversionid          bigint not null,
    metadata                 varchar(255),
    primary key (streamversionid)
);

create table el_work_nodes (
    nodeversionid            bigint not null,
    description              varchar(2000),
    destinationid            varchar(30),
    host                     varchar(100),
    modificationtime         timestamp,
    name                     varchar(50),
    nodeflags                varchar(16),
    nodeid                   bigint,
    nodetype                 varchar(16),
    scalability              varchar(1),
    scalabilityhashfields    varchar(200),
    sourceid                 varchar(30),
    username                 varchar(30),
    cfgversionid             bigint,
    appversionid             bigint,
    streamversionid          bigint,
    primary key (nodeversionid)
);

create table el_work_node_params (
    nodeversionid            bigint not null,
    parameter                varchar(50) not null,
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    description              varchar(2000),
    parameterflags           varchar(16),
    value                    varchar(2000),
    valuecheckregexp         varchar(1000),
    valuetype                char(1),
    valuetypeattrib          varchar(1000),
    modificationtime         timestamp,
    usercomment              varchar(2000),
    username                 varchar(30),
    primary key (nodeversionid, parameter)
);

create table el_work_node_links (
    nodeversionid            bigint not null,
    linkname                 varchar(20) not null,
    writingnodeid            bigint not null,
    linkcopynumber           integer not null,
    direction                char(1),
    modificationtime         timestamp,
    removelink               char(1),
    username                 varchar(30),
    type                     char(1),
    primary key (nodeversionid, linkname, writingnodeid, linkcopynumber)
);

create table el_work_libs_in_nodes (
    nodeversionid            bigint not null,
    libversionid             bigint not null,
    primary key (nodeversionid, libversionid)
);

create table el_work_groups (
    groupversionid           bigint not null,
    name                     varchar(50),
    description              varchar(2000),
    cfgname                  varchar(50),
    modificationtime         timestamp,
    nodetype                 varchar(16),
    username                 varchar(30),
    streamversionid          bigint,
    primary key (groupversionid)
);

create table el_work_group_nodes (
    groupversionid           bigint not null,
    nodeversionid            bigint not null,
    primary key (groupversionid, nodeversionid)
);

create table el_work_group_params (
    groupversionid           bigint not null,
    parameter                varchar(50) not null,
    value                    varchar(2000),
    description              varchar(2000),
    username                 varchar(30),
    modificationtime         timestamp,
    usercomment              varchar(2000),
    valuetype                varchar(1),
    valuetypeattrib          varchar(1000),
    valuecheckregexp         varchar(1000),
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    parameterflags           varchar(16),
    primary key (groupversionid, parameter)
);
