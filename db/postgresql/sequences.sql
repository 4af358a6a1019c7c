-- Sequences; the code draws every id with nextval (Hibernate: allocationSize 1).

create sequence el_appversionid_seq;
create sequence el_cfgversionid_seq;
create sequence el_libversionid_seq;
create sequence el_streamid_seq;
create sequence el_streamversionid_seq;
create sequence el_nodeid_seq;
create sequence el_nodeversionid_seq;
create sequence el_groupversionid_seq;
create sequence el_stream_groupid_seq;
create sequence el_stream_group_memberid_seq;
create sequence el_orderid_seq;
create sequence el_nodeexecid_seq;
create sequence el_eventid_seq;
create sequence el_messageid_seq;
create sequence el_auditid_seq;
create sequence er_correctionruleid_seq;
create sequence er_executionid_seq;
create sequence er_scheduledexecutionid_seq;
create sequence gui_audit_trail_seq;
