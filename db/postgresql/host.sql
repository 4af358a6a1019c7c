-- The rows the installation tool writes for one host, for a Node Manager on this machine: the
-- system configuration, the host "localhost" with its ports and its directories under the
-- EventLink home given as the psql variable home:
--   psql -v ON_ERROR_STOP=1 -v home="$EVENTLINK_HOME" -d eventlink -f db/postgresql/host.sql
-- Ports: port server 17010, ORI server 17011, ports handed to nodes 17100-17199.
delete from el_host_directories where host = 'localhost';
delete from el_hosts where host = 'localhost';
delete from el_system_config where systemconfigid = 1;

insert into el_system_config (systemconfigid, systemtimezone, diagfiles, diagrowsperfile, datazerothreshold,
    alarmdispatcherhost, alarmdispatcherport, sendwarnings, execlogdays, trswarningthreshold)
values (1, 'Etc/UTC', 5, 10000, 0, null, 0, 0, 7, 10);

insert into el_hosts (host, address, portserverport, portrangemin, portrangemax, oriserverport, localtz)
values ('localhost', 'localhost', 17010, 17100, 17199, 17011, 0);

insert into el_host_directories (host, type, path, threshold) values
    ('localhost', 'data1', :'home' || '/data', 500),
    ('localhost', 'control', :'home' || '/control', 30),
    ('localhost', 'storage', :'home' || '/internal/nodes', 200),
    ('localhost', 'offline', :'home' || '/internal/offline', null);
