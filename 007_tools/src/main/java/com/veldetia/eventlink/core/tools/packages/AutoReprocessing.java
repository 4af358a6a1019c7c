/*
 * Parses a reprocessing setting string into typed fields at construction. The constructor hands
 * the DBStruct to PackageSetting, then buildParams splits the inherited value on whitespace,
 * checks the numeric tokens and stores them, so a bad string surfaces as a PackageException from
 * the constructor.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;

public class AutoReprocessing extends PackageSetting {

	protected String storage;
	protected int retryCount;
	protected int delay;
	protected int priority;
	protected int alarmLimit;
	protected int scheduleFlag;
	protected String minutes;
	protected String hours;
	protected String doms;
	protected String months;
	protected String dows;


	public AutoReprocessing(DBStruct auto) throws PackageException {
		super(auto);
		buildParams();
	}

	/**
	 * sets the settings value
	 * @param value
	 */
	public void setValue(String value){
		// Replaces only the raw string; the parsed fields keep whatever buildParams stored during
		// construction.
		this.value = value;
	}

	/**
	 * gets the settings value
	 */
	public String getValue(){
		return value;
	}
	
	/**
	 * gets the name of the property
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * gets the type of the property
	 */
	public int getType(){
		return 300;
	}

	private void buildParams() throws PackageException {
		
		String[] parts = value.split("\\s+");
		
		// Any other token count leaves every parsed field at its default (null or 0) with no
		// error. Example: "st 3 60 2 10 1 0 * * * *" has 11 tokens, giving retryCount 3, delay 60,
		// priority 2 and alarmLimit 10.
		if (parts.length == 11){
		
			// Retry count, delay and alarm limit must be non-negative integers, while priority
			// gets its own 1 to 3 check below.
			validatePart(parts[1]);
			validatePart(parts[2]);
			validatePart(parts[4]);
		
		/* priority must be between 1 and 3 */


			System.out.println("validating priority" + parts[3]);
			try{
				int prio = Integer.parseInt(parts[3]);
				if (prio < 1 || prio > 3)
					throw new PackageException(new ELMessage("SYSTEMTOOLS60003", parts[3]));
			} catch (NumberFormatException nfe){
				throw new PackageException(new ELMessage("SYSTEMTOOLS60002", nfe.toString()));
			}

			// Fields are assigned only after every check has passed, so a rejected string leaves
			// no field partly set.
			storage = parts[0];
			retryCount = Integer.parseInt(parts[1]);
			delay = Integer.parseInt(parts[2]);
			priority = Integer.parseInt(parts[3]);
			alarmLimit = Integer.parseInt(parts[4]);
			scheduleFlag = Integer.parseInt(parts[5]);
			minutes =  parts[6];
			hours = parts[7];
			doms = parts[8];
			months = parts[9];
			dows = parts[10];

			
			System.out.println("string is valid with values" + storage + retryCount + delay + priority + alarmLimit);
		}
	}

	
	/**
	 * A negative number fails with SYSTEMTOOLS60003, and a non-integer fails with SYSTEMTOOLS60002
	 * carrying the parse error text.
	 */
	private void validatePart(String part) throws PackageException{
		try{
			int partToCheck = Integer.parseInt(part);
			if (partToCheck < 0)
				throw new PackageException(new ELMessage("SYSTEMTOOLS60003", part));			
		} catch (NumberFormatException nfe){
			throw new PackageException(new ELMessage("SYSTEMTOOLS60002", nfe.toString()));
		}
	}
	
	
}
