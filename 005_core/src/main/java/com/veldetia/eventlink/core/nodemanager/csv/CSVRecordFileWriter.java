/*
 * Converts a record file into CSV. The constructor opens the source through RecordFileParser and
 * the target through an opencsv CSVWriter. write then pulls one record at a time from the parser
 * and flattens each record into two rows, column names followed by values. The recursive
 * writeBlock turns nested blocks into dotted names, and any REJECTED field is moved to the first
 * column. A separator row follows each record, and write closes both the parser and the writer
 * when it ends, so each instance produces its output once.
 */
package com.veldetia.eventlink.core.nodemanager.csv;

import au.com.bytecode.opencsv.CSVWriter;

import com.veldetia.eventlink.core.nodemanager.csv.field.BlockType;
import com.veldetia.eventlink.core.nodemanager.csv.field.TypeBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CSVRecordFileWriter
{	
	private Logger logger = Logger.getLogger(getClass().getName());
	private static final String LINE_FEED = "\r\n";
	private static final char DELIMITER = ',';
	private static final char WRAPPER = '"';
	private static final String REJECTED_REASON = "REJECTED";

	private File origin = null;
	private File target = null;
	private CSVWriter writer = null;
	private RecordFileParser fileParser = null;
	
	public CSVRecordFileWriter(File origin, File target) throws IOException
	{
		try
		{
			
			this.origin= origin;
			this.target = target;
			fileParser = new RecordFileParser(origin);
			writer = new CSVWriter(new FileWriter(target), DELIMITER, WRAPPER, LINE_FEED);
		}
		catch(IOException e)
		{
			logger.warning(e.getMessage());
			throw e;
		}
		
	}

	public  void write() throws IOException{
		
		try
		{
			List<TypeBase<?>>recordList = null;
			List<String>columnNameList = null;
			List<String>columnValueList = null;
			// Declared outside the record loop and cleared at the start of each record, so a
			// rejected reason applies only to the record it was seen in.
			String rejectedReason = null;
				
			// Reopens the source so reading starts at its first line; nextRecord returning null
			// ends the loop.
			fileParser.reset();
			
			while((recordList = fileParser.nextRecord()) != null)
			{
				columnNameList = new ArrayList<String>();
				columnValueList = new ArrayList<String>();
				rejectedReason = null;
				
				for(TypeBase<?>field: recordList)
				{
					if(field==null)
					continue;
					
					String key = field.getKey();
				
					if(field instanceof BlockType)
					{
						BlockType block = (BlockType)field;
						writeBlock(block,columnNameList, columnValueList,key);
						continue;
					}
					  
					String value =(String)field.getValue();
					// Exact, case-sensitive key match; the value is held back instead of being
					// added in place.
					if(key.compareTo(REJECTED_REASON) == 0)
					{
						rejectedReason = value;
						continue;
					}
				
					columnNameList.add(key);
					columnValueList.add(value);
				}	
				
				if(rejectedReason != null)
				{
					// Inserting at index 0 in both lists keeps names and values aligned, e.g.
					// [a,b]/[1,2] become [REJECTED,a,b]/[reason,1,2].
					columnNameList.add(0,REJECTED_REASON);
					columnValueList.add(0,rejectedReason);
				}
				
				writeToFile(columnNameList);
				writeToFile(columnValueList);
				
				//add a new line
				writeToFile(LINE_FEED);
			}
			
		}
		catch(IOException e){
			logger.warning(e.getMessage());
			throw e;
		}	
		finally
		{
			if(fileParser!=null)
				fileParser.close();
			
			if(writer!=null)
				try
				{
					writer.close();
				}	
				catch (IOException e){}
		}
		
	}
	
	//convert Block into an actual csv record made up of  columns and columns headers
	private void writeBlock(BlockType block, List<String>columnNameList, List<String>columnValueList, String parentKey)
	{
		String columnName = null;
		
		@SuppressWarnings("unchecked")
		List<TypeBase<?>>blockValues = block.getValue();
		
		for(TypeBase<?>field: blockValues)
		{
			// Names accumulate down the nesting: block addr holding block geo holding field lat
			// gives column addr.geo.lat.
			columnName = parentKey +"."+field.getKey();
			
			if(field instanceof BlockType)
			{
				BlockType blockField =(BlockType)field;
				writeBlock(blockField,columnNameList, columnValueList,columnName);
				continue;
			}
			columnNameList.add(columnName);
			columnValueList.add((String)field.getValue());
		}		
	}
	
	
	private void writeToFile(List<String> values){
	
		// An empty list, such as a record with no fields, writes no row.
		if(values!=null&& !values.isEmpty())
		{
			String [] arry = values.toArray(new String[0]);
			writer.writeNext(arry);	
		}
		
	}
	
	private void writeToFile(String val){
		String []arry={val};
		writer.writeNext(arry);	
	}
	
	
	public File getOrigin(){return origin;}
	public File getTarget(){return target;}
}
