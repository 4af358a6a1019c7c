-- Audit, reporting and statistics the Node Manager collects.

create table el_audit_input_details (
    inputid                  varchar(200) not null,
    scheduleid               varchar(20),
    sourceid                 varchar(30),
    collectionstart          timestamp,
    collectionend            timestamp,
    bytesin                  bigint,
    filename                 varchar(500),
    bytesdiscarded           bigint,
    discardreason            varchar(4000),
    primary key (inputid)
);

create table el_audit_output_details (
    outputid                 varchar(200) not null,
    destinationid            varchar(30),
    distributionstart        timestamp,
    distributionend          timestamp,
    bytesout                 bigint,
    filename                 varchar(500),
    primary key (outputid)
);

-- AUDITID comes from EL_AUDITID_SEQ; a header row for custom counters is inserted without counter
-- values, which later updates add to. The unique key is the one DBAuditLoader selects by.
create table el_audit_counters (
    auditid                  bigint not null default nextval('el_auditid_seq'),
    nodeid                   bigint,
    inputid                  varchar(200),
    outputid                 varchar(200),
    inputlink                varchar(20),
    inrejectedstore          varchar(20),
    outputlink               varchar(20),
    outrejectedstore         varchar(20),
    inrecordtype             varchar(50),
    outrecordtype            varchar(50),
    additionalkey            varchar(200),
    auditslotgmt             timestamp,
    auditslotsystem          timestamp,
    recordsin                bigint default 0,
    recordsout               bigint default 0,
    stored                   bigint default 0,
    retrieved                bigint default 0,
    reducedinmerging         bigint default 0,
    duplicated               bigint default 0,
    reprocessedin            bigint default 0,
    created                  bigint default 0,
    filtered                 bigint default 0,
    rejected                 bigint default 0,
    primary key (auditid),
    unique (nodeid, inputid, outputid, inputlink, inrejectedstore, outputlink, outrejectedstore,
        inrecordtype, outrecordtype, additionalkey, auditslotgmt)
);

create table el_audit_custom_counters (
    auditid                  bigint not null,
    auditkey                 varchar(20) not null,
    countertype              char(1),
    value                    bigint,
    referencetime            bigint,
    primary key (auditid, auditkey)
);

-- REFDATE is written in AuditReportPlugin's partitionedDBTables mode (also on the next three tables).
create table el_reporting_input_details (
    inputid                  varchar(200) not null,
    sourceid                 varchar(30),
    collectionstart          timestamp,
    collectionend            timestamp,
    bytesin                  bigint,
    streamrecordsin          bigint,
    filename                 varchar(500),
    streamid                 bigint,
    refdate                  timestamp,
    primary key (inputid)
);

create table el_reporting_output_details (
    outputid                 varchar(200) not null,
    destinationid            varchar(30),
    distributionstart        timestamp,
    distributionend          timestamp,
    bytesout                 bigint,
    streamrecordsout         bigint,
    filename                 varchar(500),
    streamid                 bigint,
    refdate                  timestamp,
    primary key (outputid)
);

create table el_reporting_inout_mapping (
    inputid                  varchar(200) not null,
    outputid                 varchar(200) not null,
    refdate                  timestamp,
    primary key (inputid, outputid)
);

-- One row per discard of an input: the INPUTID repeats.
create table el_reporting_discarded (
    inputid                  varchar(200),
    discardreason            varchar(2000),
    discardbytes             bigint,
    refdate                  timestamp
);

create table el_reporting_counters (
    nodeid                   bigint not null,
    outrejectedstore         varchar(20) not null,
    auditslotsystem          timestamp not null,
    recordsin                bigint,
    recordsout               bigint,
    filtered                 bigint,
    rejected                 bigint,
    reprocessedin            bigint,
    created                  bigint,
    duplicated               bigint,
    stored                   bigint,
    retrieved                bigint,
    reducedinmerging         bigint,
    streamid                 bigint,
    primary key (nodeid, outrejectedstore, auditslotsystem)
);

create table el_node_record_statistics (
    nodeid                   bigint not null,
    statisticsslotgmt        timestamp not null,
    created                  bigint,
    duplicated               bigint,
    filtered                 bigint,
    recordsin                bigint,
    recordsout               bigint,
    reducedinmerging         bigint,
    rejected                 bigint,
    reprocessedin            bigint,
    retrieved                bigint,
    stored                   bigint,
    statisticsslotlocal      timestamp,
    statisticsslotlocaltz    integer,
    statisticsslotsystem     timestamp,
    statisticsslotsystemtz   integer,
    primary key (nodeid, statisticsslotgmt)
);

create table el_node_schedule_statistics (
    nodeid                   bigint not null,
    scheduleid               varchar(20) not null,
    requestedstartgmt        timestamp,
    requestedstartsystem     timestamp,
    requestedstartlocal      timestamp,
    actualstartgmt           timestamp,
    actualstartsystem        timestamp,
    actualstartlocal         timestamp,
    endgmt                   timestamp,
    endsystem                timestamp,
    endlocal                 timestamp,
    actualstartlocaltz       integer,
    requestedstartlocaltz    integer,
    actualstartsystemtz      integer,
    requestedstartsystemtz   integer,
    endlocaltz               integer,
    endsystemtz              integer,
    status                   varchar(10),
    type                     varchar(10),
    trycount                 bigint,
    streamname               varchar(50),
    nodename                 varchar(50),
    primary key (nodeid, scheduleid)
);

create table el_node_execution_statistics (
    nodeid                   bigint not null,
    timegmt                  timestamp not null,
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    usercpu                  integer,
    systemcpu                integer,
    usedtime                 integer,
    primary key (nodeid, timegmt)
);

create table el_node_reject_statistics (
    nodeid                   bigint not null,
    storagename              varchar(20) not null,
    timegmt                  timestamp not null,
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    records                  bigint,
    bytes                    bigint,
    cycles                   integer,
    epoch                    bigint,
    primary key (nodeid, storagename, timegmt)
);

create table el_node_storage_statistics (
    nodeid                   bigint not null,
    storagetype              varchar(1) not null,
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    bytes                    bigint,
    timegmt                  timestamp,
    primary key (nodeid, storagetype)
);

create table el_buffer_statistics (
    host                     varchar(100) not null,
    streamid                 bigint not null,
    linkname                 varchar(20) not null,
    writingnodeid            bigint not null,
    linkcopynumber           integer not null,
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    records                  bigint,
    bytes                    bigint,
    files                    integer,
    timegmt                  timestamp,
    primary key (host, streamid, linkname, writingnodeid, linkcopynumber)
);

create table el_host_cpuload (
    host                     varchar(100) not null,
    timegmt                  timestamp not null,
    loadaverage1             numeric(5,2),
    loadaverage5             numeric(5,2),
    loadaverage15            numeric(5,2),
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    primary key (host, timegmt)
);

create table el_directory_diskspace (
    host                     varchar(100) not null,
    type                     varchar(10) not null,
    timegmt                  timestamp not null,
    usedspace                bigint,
    freespace                bigint,
    capacity                 bigint,
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    primary key (host, type, timegmt)
);

create table el_inmemory_storage_space (
    host                     varchar(100) not null,
    storagename              varchar(255) not null,
    timegmt                  timestamp not null,
    usedspace                bigint,
    freespace                bigint,
    capacity                 bigint,
    timelocal                timestamp,
    timelocaltz              integer,
    timesystem               timestamp,
    timesystemtz             integer,
    primary key (host, storagename, timegmt)
);

create table oe_transaction_stats (
    id                       bigint not null,
    stream_id                bigint,
    averagelatency           bigint,
    maximumlatency           bigint,
    minimumlatency           bigint,
    transactioncommitcount   bigint,
    transactionrollbackcount bigint,
    transactiontimeoutcount  bigint,
    transactionspersecond    bigint,
    periodstarttime          timestamp,
    primary key (id)
);

create table oe_transaction_daily_stats (
    id                       bigint not null,
    stream_id                bigint,
    averagelatency           bigint,
    maximumlatency           bigint,
    minimumlatency           bigint,
    transactioncommitcount   bigint,
    transactionrollbackcount bigint,
    transactiontimeoutcount  bigint,
    transactionspersecond    bigint,
    statisticsdate           timestamp,
    uptime                   bigint,
    primary key (id)
);

create table oe_latency_time_slot (
    id                       bigint not null,
    lower_bound              bigint,
    upper_bound              bigint,
    primary key (id)
);

create table oe_latency_distribution_entry (
    id                       bigint not null,
    counter                  bigint,
    time_slot_id             bigint,
    statistics_id            bigint,
    primary key (id)
);
