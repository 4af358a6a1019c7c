-- Tables and a view that only the entities of 003_eventlink map, with the names those entities
-- give them (no other code reads them): connection point templates, workspace node parameter files,
-- GUI modules, latency time slots, periodic transaction statistics and the legacy node state.

create table el_conn_templates (
    templateid               varchar(50) not null,
    description              varchar(2000),
    primary key (templateid)
);

create table el_work_node_param_file (
    nodeid                   bigint not null,
    paramfile                oid not null,
    primary key (nodeid)
);

create table gui_modules (
    moduleid                 varchar(32) not null,
    primary key (moduleid)
);

create table oe_latency_time_slot (
    id                       bigint not null,
    lower_bound              bigint not null,
    upper_bound              bigint not null,
    primary key (id)
);

create table oe_transaction_stats (
    id                       bigint not null,
    stream_id                bigint not null,
    averagelatency           bigint not null,
    maximumlatency           bigint not null,
    minimumlatency           bigint not null,
    transactioncommitcount   bigint not null,
    transactionrollbackcount bigint not null,
    transactiontimeoutcount  bigint not null,
    transactionspersecond    bigint not null,
    periodstarttime          timestamp,
    primary key (id)
);

-- Node state as the legacy APIs report it (LegacyNodeStatus): the state in EL_NODE_LOG, UNKNOWN
-- for any other value.
create view el_v_node_status as
select nodeid,
       case when status in ('RUNNING', 'STOPPED', 'FAILED') then status else 'UNKNOWN' end as status
from el_node_log;

-- Only AuditMessage draws from this sequence, with JPA's default allocation of 50 ids per value.
alter sequence gui_audit_trail_seq increment by 50;
