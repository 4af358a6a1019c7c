-- GUI, lookup and connection point tables.

create table gui_audit_trail (
    id                       bigint not null,
    classid                  varchar(32),
    description              varchar(1024),
    messageid                varchar(32),
    moduleid                 varchar(32),
    recorded                 timestamp,
    typeid                   varchar(32),
    userid                   varchar(32),
    primary key (id)
);

create table gui_modules (
    moduleid                 varchar(255) not null,
    primary key (moduleid)
);

create table gui_module_config (
    moduleid                 varchar(255) not null,
    parameter                varchar(255) not null,
    value                    varchar(255),
    primary key (moduleid, parameter)
);

-- Lookup table locks taken by the tools.
create table gui_task_queue (
    id                       bigserial,
    userid                   varchar(32),
    sessionid                varchar(255),
    objectname               varchar(255),
    objecttype               varchar(255),
    action                   varchar(255),
    recorded                 timestamp,
    status                   varchar(255),
    primary key (id)
);

-- Lookup tables. The lookup imports delete a registered table or a company before inserting it
-- again: its types, groups, screens and fields go with it.
create table lookup_servers (
    lookupserver_name        varchar(32) not null,
    ip_address               varchar(32),
    port_number              bigint,
    host                     varchar(255),
    primary key (lookupserver_name)
);

create table lookuptable_register (
    lookuptable_name         varchar(32) not null,
    source                   varchar(256),
    is_file                  bigint,
    load                     bigint,
    state                    bigint,
    updated                  timestamp,
    flags                    bigint,
    description              varchar(246),
    load_duration            bigint,
    primary key (lookuptable_name)
);

create table lookuptable_type (
    lookuptable_name         varchar(32) not null,
    column_name              varchar(32) not null,
    column_order             bigint,
    column_type              bigint,
    column_mode              bigint,
    primary key (lookuptable_name, column_name),
    foreign key (lookuptable_name) references lookuptable_register on delete cascade
);

create table lookupserver_tables (
    lookuptable_name         varchar(32) not null,
    lookupserver_name        varchar(32) not null,
    primary key (lookuptable_name, lookupserver_name)
);

create table lookup_companies (
    companyid                varchar(15) not null,
    title                    varchar(15),
    displayorder             bigint,
    description              varchar(128),
    primary key (companyid)
);

create table lookup_groups (
    companyid                varchar(15) not null,
    groupid                  varchar(15) not null,
    title                    varchar(15),
    displayorder             bigint,
    description              varchar(128),
    primary key (companyid, groupid),
    foreign key (companyid) references lookup_companies on delete cascade
);

create table lookup_screens (
    companyid                varchar(15) not null,
    groupid                  varchar(15) not null,
    screenid                 varchar(15) not null,
    title                    varchar(15),
    tablename                varchar(32),
    displayorder             bigint,
    description              varchar(128),
    primary key (companyid, groupid, screenid),
    foreign key (companyid, groupid) references lookup_groups on delete cascade
);

create table lookup_fields (
    companyid                varchar(15) not null,
    groupid                  varchar(15) not null,
    screenid                 varchar(15) not null,
    columnname               varchar(32) not null,
    title                    varchar(32),
    width                    bigint,
    length                   bigint,
    displayorder             bigint,
    description              varchar(128),
    type                     varchar(15),
    typeattributes           varchar(512),
    changeability            varchar(2),
    obligatorytype           varchar(1),
    primary key (companyid, groupid, screenid, columnname),
    foreign key (companyid, groupid, screenid) references lookup_screens on delete cascade
);

create table el_conn_templates (
    templateid               varchar(50) not null,
    description              varchar(2000),
    primary key (templateid)
);

create table el_conn_points (
    connid                   varchar(100) not null,
    direction                char(1),
    templateid               varchar(50),
    comments                 varchar(2000),
    descriptions             varchar(2000),
    modificationtime         timestamp,
    username                 varchar(255),
    primary key (connid)
);

create table el_conn_param (
    connid                   varchar(100),
    parameter                varchar(50),
    value                    varchar(2000)
);
