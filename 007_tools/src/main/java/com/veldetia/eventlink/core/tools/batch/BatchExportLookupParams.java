/*
 * Exports the lookup parameter configuration through the injected LookupCompaniesService. parse
 * allows only the command and help flags and rejects leftovers. execute calls exportLookupFile and
 * prints either the returned file name or a notice that nothing was found; both count as success.
 * Only a ToolException from the export yields false.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;

import java.util.List;

public class BatchExportLookupParams implements BatchAction
{
	private ArgumentParser parser;
	LookupCompaniesService lookupCompaniesService;

	public BatchExportLookupParams(LookupCompaniesService lookupCompaniesService)
    {
	    this.lookupCompaniesService = lookupCompaniesService;
    }
		
    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "exportlookupparams");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");
        
        command.setOptFlag("--command");
        help.setOptFlag("--help");
 
        try
        {
        	parser = new ArgumentParser();
        	parser.addArgument(command);
            parser.addArgument(help);

            List extra = parser.parse(args);
            
            if (!extra.isEmpty() || help.getValue())
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
        }
        catch (IllegalArgumentException e)
        {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        } 	
    }
    
    public boolean execute()
    {
    	String outFileName = null;
        try
        {
        	outFileName = lookupCompaniesService.exportLookupFile(); 

        }
        catch (ToolException te)
        {
        	// The error is printed through ELMessage with the service's text, and execute returns
        	// false before the file name is examined.
        	ELMessage.printMessage(new ELMessage("SYSTEMTOOLS53038", te.getMsg()));
        	return false;
        }
        // An empty name means nothing was exported, yet the result is still true.
        if (outFileName.isEmpty())
        	System.out.println("No lookup parameter configuration found to be exported."); 	
        else System.out.println("Lookup parameter configuration exported successfully to file '" + outFileName + "'");
        return true;
    }

    public String getUsage()
    {
        return parser.getUsage();
    }
}
