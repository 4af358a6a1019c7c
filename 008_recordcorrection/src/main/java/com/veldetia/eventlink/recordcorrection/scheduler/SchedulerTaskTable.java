/*
 * Holds tasks for a cron4j scheduler in a map keyed by each task's hash code. Two further maps
 * link those keys to caller-chosen external string keys in both directions. The keyed add, update
 * and remove methods keep the three maps in step. The index-based overrides turn an index into a
 * key by listing the task map's keys. Each task's pattern is stored on the task itself, so only
 * SchedulerTask instances can be held.
 */
package com.veldetia.eventlink.recordcorrection.scheduler;

import it.sauronsoftware.cron4j.SchedulingPattern;
import it.sauronsoftware.cron4j.Task;
import it.sauronsoftware.cron4j.TaskTable;

import java.util.HashMap;

public class SchedulerTaskTable extends TaskTable {
	
	/**
	 * Maps each external key to its task key. taskToExtKeyMap holds the reverse pairing, and both
	 * maps are always written together.
	 */
	private HashMap<String, Integer> extToTaskKeyMap = new HashMap<String, Integer>();
	private HashMap<Integer, String> taskToExtKeyMap = new HashMap<Integer, String>();
	private HashMap<Integer, Task> tasksMap = new HashMap<Integer, Task>();

	public SchedulerTaskTable() {
		super();
	}

	@Override
	public void add(SchedulingPattern pattern, Task task) {
		((SchedulerTask)task).setSchedulingPattern(pattern);
		tasksMap.put(task.hashCode(), task);
	}

	public void add(SchedulingPattern pattern, Task task, String externalKey) {
		add(pattern, task);
		extToTaskKeyMap.put(externalKey, task.hashCode());
		taskToExtKeyMap.put(task.hashCode(), externalKey);
	}

	public void update(SchedulingPattern pattern, Task task)
	{
		((SchedulerTask)task).setSchedulingPattern(pattern);
		tasksMap.put(task.hashCode(), task);
	}
	
	public void update(SchedulingPattern pattern, String externalKey)
	{
		// An unknown external key gives a null task, and the update call that follows throws
		// NullPointerException.
		Task task = tasksMap.get(extToTaskKeyMap.get(externalKey));
		update (pattern, task);
		extToTaskKeyMap.put(externalKey, task.hashCode());
		taskToExtKeyMap.put(task.hashCode(), externalKey);
	}
	
	@Override
	public void remove(int index) throws IndexOutOfBoundsException {
		// Index order is the current key order of tasksMap. An index used with size, getTask and
		// getSchedulingPattern therefore refers to the same task only while the map is unchanged.
		Object[] keys = tasksMap.keySet().toArray();
		Object taskKey = keys[index];
		tasksMap.remove(taskKey);
		extToTaskKeyMap.remove(taskToExtKeyMap.get(taskKey));
		taskToExtKeyMap.remove(taskKey);
	}

	public void remove(String externalKey)
	{
		// An unknown external key gives null here, and the unboxing throws NullPointerException.
		int taskKey = extToTaskKeyMap.get(externalKey).intValue();
		tasksMap.remove(taskKey);
		taskToExtKeyMap.remove(taskKey);
		extToTaskKeyMap.remove(externalKey);
	}
	
	public void remove(Task task) {
		int taskKey = task.hashCode();
		tasksMap.remove(taskKey);
		extToTaskKeyMap.remove(taskToExtKeyMap.get(taskKey));
		taskToExtKeyMap.remove(taskKey);
	}

	@Override
	public Task getTask(int index) throws IndexOutOfBoundsException {
		Object[] keys = tasksMap.keySet().toArray();
		return tasksMap.get(keys[index]);
	}

	public Task getTask(String externalKey)
	{
		return tasksMap.get(extToTaskKeyMap.get(externalKey));
	}
	
	public int getTaskKey(Task task) {
		return (task.hashCode());
	}

	public int getTaskKey(String externalKey)
	{
		return extToTaskKeyMap.get(externalKey);
	}
	
	@Override
	public SchedulingPattern getSchedulingPattern(int index)
			throws IndexOutOfBoundsException {
		Object[] keys = tasksMap.keySet().toArray();
		return ((SchedulerTask)tasksMap.get(keys[index])).getSchedulingPattern();
	}

	public SchedulingPattern getSchedulingPattern(String externalKey)
	{
		return ((SchedulerTask)tasksMap.get(extToTaskKeyMap.get(externalKey))).getSchedulingPattern();
	}
	
	@Override
	public int size() {
		return tasksMap.size();
	}

	public void clear()
	{
		this.extToTaskKeyMap.clear();
		this.taskToExtKeyMap.clear();
		this.tasksMap.clear();
	}
}
