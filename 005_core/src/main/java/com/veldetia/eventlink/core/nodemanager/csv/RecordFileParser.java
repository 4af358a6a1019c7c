/*
 * Reads a line-oriented record file and returns one record per nextRecord call as a list of typed
 * entries. A line reading Record, in any case, starts a list. Lines beginning with # become
 * ControlType entries and F lines become FieldType entries. B lines open a BlockType whose
 * contents parseBlock reads recursively up to its closing dot, and a line holding only a dot ends
 * the record. The reader is state shared by parseRecord and parseBlock, and reset replaces it to
 * restart from the top.
 */
package com.veldetia.eventlink.core.nodemanager.csv;

import com.veldetia.eventlink.core.nodemanager.csv.field.BlockType;
import com.veldetia.eventlink.core.nodemanager.csv.field.ControlType;
import com.veldetia.eventlink.core.nodemanager.csv.field.FieldType;
import com.veldetia.eventlink.core.nodemanager.csv.field.TypeBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordFileParser {

	private BufferedReader reader = null;
	private File file = null;
	
	public  RecordFileParser(File file) throws FileNotFoundException, IOException
	{
		this.file = file;
		reader = new BufferedReader(new FileReader(file));
	}
	
	public void reset() throws FileNotFoundException
	{
		close();
		reader = new BufferedReader(new FileReader(file));
	}
	
	public List<TypeBase<?>> nextRecord() throws IOException
	{
		return parseRecord();
	}
	
	public void close()
	{
		if(reader!=null)
		{
			try
			{
				reader.close();
			}
			catch(IOException e){}
		}
	}
	
	private List<TypeBase<?>> parseRecord() throws IOException
	{
		List<TypeBase<?>> recordList = null;
		String  strLine = null;
		// At end of file the partial list is returned, or null if no Record line was seen, which
		// ends the caller's loop.
		while((strLine = reader.readLine()) != null)
		{
			if(strLine==null|| strLine.isEmpty()) continue;
				
			char firstCharacter = strLine.charAt(0);
			
			if(strLine.equalsIgnoreCase("Record"))
			{
				recordList = new ArrayList<TypeBase<?>>();
			}
			else if(firstCharacter == '#')
			{
				String [] valArry=strLine.split(" ", 2);
				ControlType controlType = new ControlType();
				controlType.setKey(valArry[0]);
				controlType.setValue(valArry[1]);

				recordList.add(controlType);
				
			}
			else if(firstCharacter == 'F')
			{
				// Limit 3 keeps spaces in the value: F name John Smith gives key name and value
				// John Smith.
				String [] valArry=strLine.split(" ", 3);
				FieldType fieldType = new FieldType();
				fieldType.setKey(valArry[1]);
				fieldType.setValue(valArry[2]);
			
				recordList.add(fieldType);
				
			}
			else if(firstCharacter == 'B')
			{
				String [] valArry=strLine.split(" ", 2);
				BlockType blockType= new BlockType(valArry[1]);
				recordList.add(blockType);
				// The block consumes its own closing dot, so the record loop continues after it.
				parseBlock(blockType);
			}		
			else if (strLine.equals("."))
			{
				break;
			}
			
		}
		
		return recordList;
	}
	
	private void parseBlock(BlockType blockType) throws IOException
	{
		String strLine = null;	
		
		while((strLine=reader.readLine())!=null)
		{
			char firstCharacter = strLine.charAt(0);
			
			if(firstCharacter == 'F')
			{
				String [] arry = strLine.split(" ",3);
				FieldType fieldType= new FieldType();
				fieldType.setKey(arry[1]);
				fieldType.setValue(arry[2]);
				blockType.add(fieldType);
			}
			else if(firstCharacter == 'B')
			{
				String [] arry = strLine.split(" ",2);
				BlockType subBlockType= new BlockType(arry[1]);
				blockType.add(subBlockType);
				parseBlock(subBlockType);
			}
			else if (strLine.equals("."))
			{
				break;
			}
		}
	}
	
	public BufferedReader getReader(){return reader;}
	public File getFile(){return file;}
}
