-- The head of the reporting data backup that the cleanupaudit command writes: a loader control
-- file with the rows after BEGINDATA, one line a row, whose first field names its table (1 counters,
-- 2 input details, 3 discarded inputs, 4 output details, 5 input-output mapping, 6 schedule
-- statistics). An empty value is written as null.
LOAD DATA
INFILE *
APPEND
INTO TABLE el_reporting_counters
WHEN (1:2) = '1,'
FIELDS TERMINATED BY ',' TRAILING NULLCOLS
(recordtype FILLER POSITION(1),
 nodeid,
 outrejectedstore,
 auditslotsystem DATE "YYYY-MM-DD HH24:MI:SS" NULLIF auditslotsystem = 'null',
 recordsin,
 recordsout,
 filtered,
 rejected,
 reprocessedin,
 created,
 duplicated,
 stored,
 retrieved,
 reducedinmerging,
 streamid)
INTO TABLE el_reporting_input_details
WHEN (1:2) = '2,'
FIELDS TERMINATED BY ',' TRAILING NULLCOLS
(recordtype FILLER POSITION(1),
 inputid,
 sourceid,
 collectionstart DATE "YYYY-MM-DD HH24:MI:SS" NULLIF collectionstart = 'null',
 collectionend DATE "YYYY-MM-DD HH24:MI:SS" NULLIF collectionend = 'null',
 bytesin,
 streamrecordsin,
 filename,
 streamid)
INTO TABLE el_reporting_discarded
WHEN (1:2) = '3,'
FIELDS TERMINATED BY ',' TRAILING NULLCOLS
(recordtype FILLER POSITION(1),
 inputid,
 discardreason,
 discardbytes)
INTO TABLE el_reporting_output_details
WHEN (1:2) = '4,'
FIELDS TERMINATED BY ',' TRAILING NULLCOLS
(recordtype FILLER POSITION(1),
 outputid,
 destinationid,
 distributionstart DATE "YYYY-MM-DD HH24:MI:SS" NULLIF distributionstart = 'null',
 distributionend DATE "YYYY-MM-DD HH24:MI:SS" NULLIF distributionend = 'null',
 bytesout,
 streamrecordsout,
 filename,
 streamid)
INTO TABLE el_reporting_inout_mapping
WHEN (1:2) = '5,'
FIELDS TERMINATED BY ',' TRAILING NULLCOLS
(recordtype FILLER POSITION(1),
 inputid,
 outputid)
INTO TABLE el_node_schedule_statistics
WHEN (1:2) = '6,'
FIELDS TERMINATED BY ',' TRAILING NULLCOLS
(recordtype FILLER POSITION(1),
 nodeid,
 scheduleid,
 requestedstartgmt DATE "YYYY-MM-DD HH24:MI:SS" NULLIF requestedstartgmt = 'null',
 requestedstartsystem DATE "YYYY-MM-DD HH24:MI:SS" NULLIF requestedstartsystem = 'null',
 requestedstartsystemtz,
 requestedstartlocal DATE "YYYY-MM-DD HH24:MI:SS" NULLIF requestedstartlocal = 'null',
 requestedstartlocaltz,
 actualstartgmt DATE "YYYY-MM-DD HH24:MI:SS" NULLIF actualstartgmt = 'null',
 actualstartsystem DATE "YYYY-MM-DD HH24:MI:SS" NULLIF actualstartsystem = 'null',
 actualstartsystemtz,
 actualstartlocal DATE "YYYY-MM-DD HH24:MI:SS" NULLIF actualstartlocal = 'null',
 actualstartlocaltz,
 endgmt DATE "YYYY-MM-DD HH24:MI:SS" NULLIF endgmt = 'null',
 endsystem DATE "YYYY-MM-DD HH24:MI:SS" NULLIF endsystem = 'null',
 endsystemtz,
 endlocal DATE "YYYY-MM-DD HH24:MI:SS" NULLIF endlocal = 'null',
 endlocaltz,
 status,
 type,
 trycount)
BEGINDATA
