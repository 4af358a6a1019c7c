/*
 * Runs as an ExecutionTask that turns rejected storage into CSV in two stages.
 * RejectedStorageExporter, created in the constructor for the origin file, exports it to the
 * intermediate record file r_export_target. CSVRecordFileWriter then converts that file into
 * target. Failures are not thrown to the caller: call logs them, writes the stack trace to an
 * error file beside target and returns false, while true means both stages finished.
 */
package com.veldetia.eventlink.core.nodemanager.csv;

import com.veldetia.eventlink.core.nodemanager.execution.ExecutionTask;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageExporter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

public class CSVRejectedStorageExporter implements ExecutionTask<Boolean>{

	private Logger logger = Logger.getLogger(getClass().getName());
	
	private File origin = null;
	private File r_export_target = null;
	private File target = null;
	private RejectedStorageExporter rejectedStorageExporter = null;
	
	public CSVRejectedStorageExporter(File origin,File r_export_target,File target) throws IOException
	{
		this.origin=origin;
		this.target =target;
		this.r_export_target = r_export_target;
		
		rejectedStorageExporter = new RejectedStorageExporter(origin);
		
	}
	
	@Override
	public Boolean call() throws Exception {
	
		boolean success=false;
		CSVRecordFileWriter writer = null;
		try{
		       
			// A missing origin is raised as an IOException so it reaches the same error-file path
			// as other failures.
			if(!origin.exists())
			{
				success = false;
				throw new IOException("File ["+origin.getAbsolutePath() + "] doesn't exist");
			}
			
			//export rejected storage to record file
			rejectedStorageExporter.export(r_export_target);
			
			//convert record file to csv
			writer = new CSVRecordFileWriter(r_export_target,target);
			writer.write();

			success=true;
		}
		catch(Exception e)
		{
			logger.warning(e.getMessage());
			writeErrorFile(e);
			
		}
	   return success;
	}

	private void writeErrorFile(Throwable t){
		
		PrintWriter pw = null;
		
		try
		{
			String targetFileName = target.getName();
			
			// For target /out/rej.csv the trace goes to /out/error_rej.txt; the extension is cut
			// at the last dot.
			String errorFileName = target.getParent()+"/"
																+"error_"+targetFileName.substring(0,targetFileName.lastIndexOf("."))+".txt";
		
			pw= new PrintWriter(errorFileName);
			t.printStackTrace(pw);
		}
		catch(IOException e)
		{
			logger.warning(e.getMessage());
		}
		finally
		{
			if(pw!=null)
			{
				pw.close();
			}
		}
			
	
	}
	
	public File getOrigin(){return origin;}
	public File getR_export_target(){return r_export_target ;}
	public File getTarget(){return this.target;}
}
