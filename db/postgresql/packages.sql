-- Applications, configurations and libraries with their files, docs, parameters and messages.

create table el_applications (
    appversionid             bigint not null,
    appname                  varchar(50),
    appversionmajor          integer,
    appversionminor          integer,
    appversiondefect         integer,
    appversionpatch          varchar(1000),
    nodetype                 varchar(16),
    username                 varchar(30),
    modificationtime         timestamp,
    nodebase                 varchar(30),
    description              varchar(2000),
    primary key (appversionid)
);

create table el_application_auditkeys (
    appversionid             bigint not null,
    auditkey                 varchar(20) not null,
    primary key (appversionid, auditkey)
);

create table el_application_docs (
    appversionid             bigint not null,
    filename                 varchar(50) not null,
    filecontent              oid,
    appname                  varchar(50),
    appversion               varchar(50),
    primary key (appversionid, filename)
);

-- FILECONTENT is an oid large object, as Hibernate's PostgreSQL dialect maps @Lob byte[] and as the
-- installer's setBlob writes it. APPNAME/APPVERSION: 006 DBFileLoader.
create table el_application_files (
    appversionid             bigint not null,
    filename                 varchar(50) not null,
    filepath                 varchar(200) not null,
    os                       varchar(50) not null,
    checksum                 varchar(32),
    filecontent              oid,
    exportpath               char(1),
    appname                  varchar(50),
    appversion               varchar(50),
    primary key (appversionid, filename, filepath, os)
);

create table el_application_messages (
    appversionid             bigint not null,
    key                      varchar(20) not null,
    type                     char(1),
    message                  varchar(2000),
    explanation              varchar(2000),
    primary key (appversionid, key)
);

create table el_application_params (
    appversionid             bigint not null,
    parameter                varchar(50) not null,
    value                    varchar(2000),
    description              varchar(2000),
    valuetype                char(1),
    valuetypeattrib          varchar(1000),
    valuecheckregexp         varchar(1000),
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    parameterflags           varchar(16),
    primary key (appversionid, parameter)
);

create table el_configurations (
    cfgversionid             bigint not null,
    appname                  varchar(50),
    appversionmajor          integer,
    appversionminor          integer,
    appversiondefect         integer,
    appversionexact          char(1),
    cfgname                  varchar(50),
    cfgversionmajor          integer,
    cfgversionminor          integer,
    cfgversiondefect         integer,
    cfgversionpatch          varchar(1000),
    description              varchar(2000),
    modificationtime         timestamp,
    nodebase                 varchar(30),
    nodeflags                varchar(16),
    nodetype                 varchar(16),
    scalability              char(1),
    scalabilityhashfields    varchar(200),
    username                 varchar(30),
    primary key (cfgversionid)
);

create table el_configuration_auditkeys (
    cfgversionid             bigint not null,
    auditkey                 varchar(20) not null,
    primary key (cfgversionid, auditkey)
);

create table el_configuration_docs (
    cfgversionid             bigint not null,
    filename                 varchar(50) not null,
    filecontent              oid,
    primary key (cfgversionid, filename)
);

create table el_configuration_files (
    cfgversionid             bigint not null,
    filename                 varchar(50) not null,
    filepath                 varchar(200) not null,
    os                       varchar(50) not null,
    filecontent              oid,
    checksum                 varchar(32),
    exportpath               char(1),
    editable                 char(1),
    filetype                 varchar(50),
    primary key (cfgversionid, filename, filepath, os)
);

create table el_configuration_links (
    cfgversionid             bigint not null,
    linkname                 varchar(20) not null,
    primary key (cfgversionid, linkname)
);

create table el_configuration_messages (
    cfgversionid             bigint not null,
    key                      varchar(20) not null,
    type                     char(1),
    message                  varchar(2000),
    explanation              varchar(2000),
    primary key (cfgversionid, key)
);

create table el_configuration_params (
    cfgversionid             bigint not null,
    parameter                varchar(50) not null,
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    description              varchar(2000),
    parameterflags           varchar(16),
    value                    varchar(2000),
    valuecheckregexp         varchar(1000),
    valuetype                char(1),
    valuetypeattrib          varchar(1000),
    primary key (cfgversionid, parameter)
);

create table el_configuration_storages (
    cfgversionid             bigint not null,
    storagename              varchar(20) not null,
    description              varchar(2000),
    primary key (cfgversionid, storagename)
);

create table el_libraries (
    libversionid             bigint not null,
    libname                  varchar(50),
    libversionmajor          integer,
    libversionminor          integer,
    libversiondefect         integer,
    libversionpatch          varchar(1000),
    libparamprefix           varchar(15),
    username                 varchar(30),
    description              varchar(2000),
    modificationtime         timestamp,
    primary key (libversionid)
);

create table el_library_auditkeys (
    libversionid             bigint not null,
    auditkey                 varchar(20) not null,
    primary key (libversionid, auditkey)
);

create table el_library_docs (
    libversionid             bigint not null,
    filename                 varchar(50) not null,
    filecontent              oid,
    primary key (libversionid, filename)
);

create table el_library_files (
    libversionid             bigint not null,
    filename                 varchar(50) not null,
    filepath                 varchar(200) not null,
    os                       varchar(50) not null,
    filecontent              oid,
    checksum                 varchar(32),
    exportpath               char(1),
    primary key (libversionid, filename, filepath, os)
);

create table el_library_messages (
    libversionid             bigint not null,
    key                      varchar(20) not null,
    type                     char(1),
    message                  varchar(2000),
    explanation              varchar(2000),
    primary key (libversionid, key)
);

create table el_library_params (
    libversionid             bigint not null,
    parameter                varchar(50) not null,
    dependentonparam         varchar(50),
    dependentvalues          varchar(300),
    description              varchar(2000),
    parameterflags           varchar(16),
    value                    varchar(2000),
    valuecheckregexp         varchar(1000),
    valuetype                char(1),
    valuetypeattrib          varchar(1000),
    primary key (libversionid, parameter)
);

create table el_libs_in_apps (
    appversionid             bigint not null,
    libname                  varchar(50) not null,
    minversionmajor          integer,
    minversionminor          integer,
    minversiondefect         integer,
    libversionexact          char(1),
    primary key (appversionid, libname)
);

create table el_libs_in_cfgs (
    cfgversionid             bigint not null,
    libname                  varchar(50) not null,
    minversionmajor          integer,
    minversionminor          integer,
    minversiondefect         integer,
    libversionexact          char(1),
    primary key (cfgversionid, libname)
);

create table el_libs_in_libs (
    libversionid             bigint not null,
    libname                  varchar(50) not null,
    minversionmajor          integer,
    minversionminor          integer,
    minversiondefect         integer,
    libversionexact          char(1),
    primary key (libversionid, libname)
);

-- Named only by 006 DBFileLoader, which reads and writes FILECONTENT as a byte stream (bytea).
create table el_node_config_versions (
    pkgname                  varchar(50) not null,
    pkgversion               varchar(50) not null,
    appname                  varchar(50),
    appversion               varchar(50),
    primary key (pkgname, pkgversion)
);

create table el_node_config_files (
    pkgname                  varchar(50) not null,
    pkgversion               varchar(50) not null,
    filename                 varchar(50) not null,
    os                       varchar(50) not null,
    editable                 char(1),
    filecontent              bytea,
    checksum                 varchar(32),
    primary key (pkgname, pkgversion, filename, os)
);

create table el_node_config_docs (
    pkgname                  varchar(50) not null,
    pkgversion               varchar(50) not null,
    filename                 varchar(50) not null,
    filecontent              bytea,
    primary key (pkgname, pkgversion, filename)
);
