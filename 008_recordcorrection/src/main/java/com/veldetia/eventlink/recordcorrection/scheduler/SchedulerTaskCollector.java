/*
 * Keeps a cron4j task table in step with scheduling attributes read through the attribute DAO.
 * Each call to getTasks fetches the attributes of the configured name type and parses each value
 * into storage rules. For every rule it adds a new SchedulerTask or changes the pattern of the
 * existing one, then drops tasks whose rules are gone from the value. A two-level map ties each
 * stream, node and attribute name to task keys in the shared SchedulerTaskTable, and a
 * modification-time marker moves forward as attributes are read. The constructor fills the table
 * once, and any exception wipes the table, map and marker so the next call rebuilds everything.
 */
package com.veldetia.eventlink.recordcorrection.scheduler;

import com.veldetia.eventlink.core.nodemanager.dao.AttributeDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientFactory;
import com.veldetia.eventlink.core.nodemanager.scheduler.StorageRule;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;
import com.veldetia.eventlink.recordcorrection.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.dao.ScheduledCorrectionExecutionsDao;

import it.sauronsoftware.cron4j.InvalidPatternException;
import it.sauronsoftware.cron4j.SchedulingPattern;
import it.sauronsoftware.cron4j.Task;
import it.sauronsoftware.cron4j.TaskCollector;
import it.sauronsoftware.cron4j.TaskTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class SchedulerTaskCollector implements TaskCollector {

	private Logger logger = Logger.getLogger(this.getClass().getName());
	
    private TraceLog traceLog;
	/**
	 * Always a SchedulerTaskTable; getTasks depends on this when it casts the field to reach the
	 * keyed add, update, remove and clear methods.
	 */
	private TaskTable ttable = new SchedulerTaskTable();
	/**
	 * Latest modification time seen so far. It starts at the epoch and is set back to the epoch
	 * after any failure.
	 */
	private Date lastModificationTime = new Date(0);

	private String host;
	private int noOfCorrectionDayBefore;
	private int diagLvl;
	private AttributeDao attributeDao;
		
	/**
	 * This default is replaced by the constructor argument through setNameType.
	 */
	private String nameType = "RCTSchedule";
	
	private EventLoader eventLoader;
	private CorrectionExecutionsDao correctionExecutionsDao;
	private ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao;
    private CorrectionRuleDao correctionRuleDao;
	private StreamDao streamDao;
	private NodeDao nodeDao;            

	private ORIClientFactory oriClientFactory;
	
	/**
	 * The outer key is "streamId_nodeId_name", e.g. stream 5, node 12 and name "RCTSchedule" give
	 * "5_12_RCTSchedule". The inner map goes from a rule's map key to its task key in ttable. The
	 * table's external key for that task is the outer key, "_" and the inner key.
	 */
	private HashMap<String, HashMap<String,Integer>> dbToTaskMapping = new HashMap<String,HashMap<String,Integer>>();	

	public SchedulerTaskCollector(TraceLog traceLog, EventLoader eventLoader, String host, 
										int noOfCorrectionDayBefore, int diagLvl, AttributeDao attributeDao, 
										String nameType, StreamDao streamDao, NodeDao nodeDao, 
										CorrectionRuleDao correctionRuleDao, CorrectionExecutionsDao correctionExecutionsDao, 
										ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao, 
										ORIClientFactory oriClientFactory) {
		super();
		this.traceLog = traceLog;
		this.eventLoader = eventLoader;
		this.host = host;
		this.noOfCorrectionDayBefore = noOfCorrectionDayBefore;
		this.diagLvl = diagLvl;
		this.attributeDao = attributeDao;
		this.setNameType(nameType);
		
		this.streamDao = streamDao;
		this.nodeDao = nodeDao;
		this.correctionRuleDao= correctionRuleDao;
		this.correctionExecutionsDao = correctionExecutionsDao;
		this.scheduledCorrectionExecutionsDao = scheduledCorrectionExecutionsDao;
		
		this.oriClientFactory = oriClientFactory;
		// Builds the initial table, so every field that getTasks reads must be assigned before
		// this call.
		this.getTasks();		
	}
	
	/**
	 * Returns the same table object on every call, with this batch of attribute changes applied;
	 * after a failure the returned table is empty.
	 */
	public TaskTable getTasks()
	{
		Task task;

		logger.fine("SchedulerTaskCollector() called!");
		try {

			logger.fine("Getting data from attributeDao");
			// The query is given the latest modification time seen so far, which is the epoch on
			// the first call.
			List<NodeAttributeVO> nodeAttributes = this.attributeDao.getNodeAttributes(this.nameType, this.lastModificationTime);
			logger.fine("Finished getting data");
			
			logger.fine("Start inserting/ updating task.");
			for (NodeAttributeVO nodeVo : nodeAttributes)
			{
				String value = nodeVo.getValue();
				long nodeID = nodeVo.getId().getNodeId();
				long streamID = nodeVo.getStreamId();

				String name = nodeVo.getId().getName();
				Date modificationTime = nodeVo.getModificationTime(); 
			
				//create map key for mapping between db and task
				String dbMapKey = streamID + "_" + nodeID + "_" + name;
				
				// A malformed value yields an empty list. For a key that is already known, this
				// causes every task under that key to be removed below.
				List<StorageRule> srList = getStorageRuleList(value);
				logger.fine("StorageRule Size: " + srList.size());				
				
				//Get sub hashmap
				HashMap<String,Integer> subMap = null;
				// Known key: a fresh inner map is built from the current rules, so rules that have
				// disappeared can be found by comparing the old and new maps.
				if ((subMap = dbToTaskMapping.get(dbMapKey)) != null)
				{
					//Node name exists					
					//Create new hashmap for holding temporary submap
					HashMap<String,Integer> newSubMap = new HashMap<String,Integer>();					
					
					logger.fine("Submap != null");					
					for (StorageRule sRule : srList)
					{
						//create submap key
						String mapKey = dbMapKey + "_" + sRule.getMapKey();

						// The rule's map key is already in the old inner map, so the existing task
						// object is kept and only its scheduling pattern is replaced.
						if (subMap.get(sRule.getMapKey())!= null)
						{							
							//this storage and this rule exists. Only update scheduling information
							
							logger.info("Updating TaskTable for storage: " + sRule.getStorageName() + " and Rule: " + sRule.getRuleName() +  " with mapKey '" + mapKey +"'");
							
							((SchedulerTaskTable)ttable).update(new SchedulingPattern(sRule.getSchedulingPattern()), mapKey);
							// No new task was made, so the task key is looked up through the
							// external key.
							newSubMap.put(sRule.getMapKey(), ((SchedulerTaskTable)ttable).getTaskKey(mapKey));
							
						}
						else
						{
							logger.info("Inserting new Task in TaskTable for storage: " + sRule.getStorageName() + " and Rule: " + sRule.getRuleName() +  " with mapKey '" + mapKey +"'");
							
							//this storage and this rule does not exists. insert it.
							// create task
							task = new SchedulerTask(this.traceLog, this.eventLoader, this.host, 
													this.noOfCorrectionDayBefore, this.diagLvl, 
													this.streamDao, this.nodeDao, this.correctionRuleDao,
													this.correctionExecutionsDao, this.scheduledCorrectionExecutionsDao,
													this.oriClientFactory,
													sRule.getMapKey(), nodeID,streamID, modificationTime, 
													sRule.getRuleName(), sRule.getRuleVersion(), 
													sRule.getStorageName(), sRule.getSchedulingPattern());		
							
							//add into task table
							((SchedulerTaskTable)ttable).add(new SchedulingPattern(sRule.getSchedulingPattern()), task, mapKey );
							// The task key is the task's hash code, the same value the table uses
							// to store the task.
							newSubMap.put(sRule.getMapKey(), ((SchedulerTaskTable)ttable).getTaskKey(task));
						}
												
						logger.fine("Finish Inserting/ Updating Task with mapKey (" + mapKey + ") in TaskTable");
					}
					//Get the remaining needed to be remove record.
					logger.fine("Getting submapKeys for deletion purpose.");
					Object[] subMapKeys = subMap.keySet().toArray();
					logger.fine("subMapKeys length: " + subMapKeys.length);
					
					// An old inner key that is missing from the new map belongs to a rule dropped
					// from the attribute value. Its task is removed using the same external key
					// that was used to add it.
					for (Object subMapKey : subMapKeys)
					{
						logger.fine("Checking for deletion. subMapKey: " + subMapKey);
						if (newSubMap.get(subMapKey)== null || newSubMap.isEmpty())
						{
							//this StorageRule does not belongs to this Node. Need to remove.
							String removeKey = dbMapKey + "_" + subMapKey;
							logger.info("Removing Task in TaskTable for " + removeKey);
							((SchedulerTaskTable)ttable).remove(removeKey);							
						}
					}					
					
					logger.fine("Updating newSubMap into dbToTaskMapping map.");
					// Replacing the old inner map means dropped rules are forgotten here too, so
					// they are not removed a second time.
					dbToTaskMapping.put(dbMapKey, newSubMap);
				}
				else
				{
					//Node name does not exists. Create it.
					subMap = new HashMap<String,Integer>();
					
					for (StorageRule sRule : srList)
					{						
						//create submap key
						String mapKey = dbMapKey + "_" + sRule.getMapKey();
						
						logger.info("Inserting new Task in TaskTable for storage: " + sRule.getStorageName() + " and Rule: " + sRule.getRuleName() +  " with mapKey '" + mapKey +"'");
						
						// create task
						task = new SchedulerTask(this.traceLog, this.eventLoader, this.host, 
												this.noOfCorrectionDayBefore, this.diagLvl, 
												this.streamDao, this.nodeDao, this.correctionRuleDao,
												this.correctionExecutionsDao, this.scheduledCorrectionExecutionsDao,
												this.oriClientFactory,
												sRule.getMapKey(), nodeID,streamID, modificationTime, 
												sRule.getRuleName(), sRule.getRuleVersion(), 
												sRule.getStorageName(), sRule.getSchedulingPattern());				
						
						//add into task table
						((SchedulerTaskTable)ttable).add(new SchedulingPattern(sRule.getSchedulingPattern()), task, mapKey );
						
						//put in submap
						subMap.put(sRule.getMapKey(), ((SchedulerTaskTable)ttable).getTaskKey(task));
					}		
					// Every rule under a new key gets a new task, and the inner map records each
					// task key.
					dbToTaskMapping.put(dbMapKey, subMap);
				}	
				
				logger.fine("Task modification time: " + modificationTime);

				// increase lastModificationTime pointer
				if (this.lastModificationTime.compareTo(modificationTime)<0)
				{
					// The marker only moves forward; a row with an older time leaves it unchanged.
					this.lastModificationTime = modificationTime;
					logger.info("Modification Time updated to: " + this.lastModificationTime);
				}
			}
		
		} catch (Exception e) {

			logger.warning("Exception caught:\n" + e.getMessage());
			logger.info("Reseting task.");
			// The marker, map and table are reset together so they stay consistent. The next call
			// then re-creates every task from the attributes returned for the epoch.
			this.lastModificationTime = new Date(0);
			this.dbToTaskMapping.clear();			
			((SchedulerTaskTable)this.ttable).clear();
		}
		
		return this.ttable;
	}
	
	/**
	 * Parses groups of four comma-separated fields: storage name, rule name, rule version and
	 * scheduling pattern. For example "st1,ruleA,2,0 3 * * *,st2,ruleB,1,0|30 * * * *" gives two
	 * rules, the second with pattern "0,30 * * * *". A group whose pattern fails cron4j validation
	 * is logged and skipped. A trailing group with fewer than four fields runs past the array end,
	 * lands in the generic catch and is skipped. Earlier groups are kept in both cases.
	 */
	private List<StorageRule> getStorageRuleList (String value)
	{
		// A null value throws on split outside the per-group try, so the exception reaches
		// getTasks' catch and resets all tasks.
		List<StorageRule> srList = new ArrayList<StorageRule>();
		
		logger.info("getStorageRuleList called!");

		//Split 1st by comma (,)
		String values[] = value.split(",");

		//check for validity
		if (values.length >= 3)
		{
			//valid. Read groups of 4 fields: storage, rule, rule version, scheduling pattern
			for (int i =0; i < values.length; i=i+4)
			{
				String storageName = null;
				String ruleName = null;				
				String ruleVersion = "-1";
				String schedPatternStr = null;
				
				try {			
					storageName = values[i];
					ruleName = values[i+1];
					ruleVersion = values[i+2];
					schedPatternStr = values[i+3];				
				
					// Commas must be restored before validation because the stored field cannot
					// contain commas itself.
					schedPatternStr = reconstructSchedulingPattern (schedPatternStr);
					
					logger.fine("StorageName: " + storageName + " RuleName: " + ruleName + " RuleVersion: " + ruleVersion + " SchedulingPattern: " + schedPatternStr);
					
					//Test if SchedulingPattern is valid.
					new SchedulingPattern(schedPatternStr);
					
					//SchedulingPattern is valid. store it.			
					StorageRule sr = new StorageRule(storageName, ruleName, ruleVersion, schedPatternStr);
					srList.add(sr);
				}
				catch(InvalidPatternException e)
				{
					logger.warning("Invalid Storage Rule pattern: " + schedPatternStr + " for Storage: " + storageName + " and Rule: " + ruleName  + ". Ignore.");
				}
				catch(Exception e)
				{
					logger.warning("Invalid Storage, Rule & Scheduling string found. Ignore."); 
				}
			}
		}
		else
		{
			// Fewer than three fields, including the single empty field that an empty value
			// produces, gives an empty list.
			logger.fine("Storage, Rule & scheduling string is empty.");
			//Too few fields. nothing to do
		}
		
		return srList;
	}

	// '|' is used in place of ',' inside a stored scheduling pattern
	private String reconstructSchedulingPattern (String value)
	{
		return value.replace('|', ',');
	}
	
	public String getNameType() {
		return nameType;
	}

	public void setNameType(String nameType) {
		this.nameType = nameType;
	}

	public String getHost() {
		return host;
	}
	
}
