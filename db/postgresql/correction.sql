-- Record correction (ER_*).

create table er_correction_rules (
    correctionruleid         bigint not null,
    name                     varchar(50),
    version                  integer,
    description              varchar(200),
    streamid                 bigint,
    nodeid                   bigint,
    storage                  varchar(20),
    username                 varchar(30),
    lastmodified             timestamp,
    primary key (correctionruleid)
);

create table er_correction_rule_codes (
    correctionruleid         bigint not null,
    codetype                 varchar(14) not null,
    rulecode                 oid,
    primary key (correctionruleid, codetype)
);

create table er_correction_executions (
    executionid              bigint not null,
    executiontime            timestamp,
    correctionruleid         bigint,
    streamid                 bigint,
    streamname               varchar(50),
    nodeid                   bigint,
    nodename                 varchar(50),
    storage                  varchar(20),
    state                    varchar(20),
    username                 varchar(30),
    host                     varchar(100),
    correctionrulename       varchar(50),
    correctionruleversion    integer,
    lastexecutiontime        timestamp,
    committedtime            timestamp,
    primary key (executionid)
);

create table er_scheduled_correction_exes (
    scheduledexecutionid     bigint not null,
    executionid              bigint,
    correctionruleid         bigint,
    correctionrulename       varchar(50),
    correctionruleversion    integer,
    nextexecutiontime        timestamp,
    lastexecutiontime        timestamp,
    committedtime            timestamp,
    streamid                 bigint,
    streamname               varchar(50),
    nodeid                   bigint,
    nodename                 varchar(50),
    storage                  varchar(20),
    host                     varchar(100),
    state                    varchar(20),
    primary key (scheduledexecutionid)
);

create table er_execution_results (
    executionid              bigint not null,
    startedat                timestamp,
    finishedat               timestamp,
    totalfiles               bigint,
    totalrecords             bigint,
    recordsmatched           bigint,
    totalbytes               bigint,
    primary key (executionid)
);

create table er_execution_hours (
    executionid              bigint not null,
    timeslot                 timestamp not null,
    totalfiles               bigint,
    totalrecords             bigint,
    recordsmatched           bigint,
    totalbytes               bigint,
    primary key (executionid, timeslot)
);

create table er_execution_files (
    executionid              bigint not null,
    timeslot                 timestamp not null,
    inputid                  varchar(200) not null,
    filename                 varchar(500),
    totalrecords             bigint,
    recordsmatched           bigint,
    totalbytes               bigint,
    primary key (executionid, timeslot, inputid)
);
