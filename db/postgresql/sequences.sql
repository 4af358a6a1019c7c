-- Sequences; the code draws every id with nextval (Hibernate: allocationSize 1), except where noted.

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
-- 003's AbstractEvent takes JPA's default allocation of 50 ids per value; 005 and raw inserts take one each.
create sequence el_eventid_seq increment by 50;
create sequence el_messageid_seq;
create sequence el_auditid_seq;
create sequence er_correctionruleid_seq;
create sequence er_executionid_seq;
create sequence er_scheduledexecutionid_seq;
-- Only 003's AuditMessage draws from this one, with JPA's default allocation of 50 ids per value.
create sequence gui_audit_trail_seq increment by 50;
