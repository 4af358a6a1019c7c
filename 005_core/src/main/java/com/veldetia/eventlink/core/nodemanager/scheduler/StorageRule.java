package com.veldetia.eventlink.core.nodemanager.scheduler;

/**
 * One scheduled correction of a node setting: the storage, the correction rule and its version,
 * and the cron4j scheduling pattern.
 */
public class StorageRule
{
	private String storageName;
	private String ruleName;
	private String ruleVersion;
	private String schedulingPattern;

	public StorageRule(String storageName, String ruleName, String ruleVersion, String schedulingPattern)
	{
		this.storageName = storageName;
		this.ruleName = ruleName;
		this.ruleVersion = ruleVersion;
		this.schedulingPattern = schedulingPattern;
	}

	/**
	 * Identifies the rule within its node setting: storage, rule and version. A changed pattern
	 * keeps the key; a changed version makes a new one.
	 */
	public String getMapKey()
	{
		// For example, storage "disk", rule "purge" and version "2" give "disk_purge_2". A null
		// part appears as "null".
		return storageName + "_" + ruleName + "_" + ruleVersion;
	}

	public String getStorageName()
	{
		return storageName;
	}

	public String getRuleName()
	{
		return ruleName;
	}

	public String getRuleVersion()
	{
		return ruleVersion;
	}

	public String getSchedulingPattern()
	{
		return schedulingPattern;
	}
}
