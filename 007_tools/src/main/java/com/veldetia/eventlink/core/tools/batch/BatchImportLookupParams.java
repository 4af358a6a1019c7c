/*
 * Imports the lookup parameter configuration from a file given as the only positional argument,
 * through LookupCompaniesService.importLookupFile. parse stores the file name, and getUsage
 * depends on the parser created there. execute runs a permission check on the file, runs the
 * import, and prints the absolute path on success. A ToolException from either step is printed
 * through ELMessage with the path and error text, and execute returns false.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;

import java.io.File;
import java.util.List;

public class BatchImportLookupParams implements BatchAction
{
	private ArgumentParser parser;
    /**
     * Protected; set by parse from the single positional argument.
     */
    protected String fileName;
    LookupCompaniesService lookupCompaniesService;

    
    /**
     * Constructor
     * @param lookupCompaniesService : LookupCompaniesService instance
     */
    public BatchImportLookupParams(LookupCompaniesService lookupCompaniesService)
    {
        super();
        this.lookupCompaniesService = lookupCompaniesService;
    }
    
    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "importlookupparams");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        help.setOptFlag("--help");

        try
        {
        	parser = new ArgumentParser();
        	parser.addArgument(command);
            parser.addArgument(help);

            List fileList = parser.parse(args);

            // Exactly one positional argument is required. Zero or several, or -h, raise
            // InitException, which also keeps the get(0) below in range.
            if (fileList.size() != 1 || help.getValue())
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", fileList));

            fileName = (String) fileList.get(0);
        }
        catch (IllegalArgumentException e)
        {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
    }

    public boolean execute()
    {
        File sqlFile = null;
        try
        {
             sqlFile = new File(fileName);
             try
             {
                // A FileException is rewrapped as ToolException so that the catch below prints the
                // path together with the reason.
                FileOperations.filePermissionCheck(sqlFile);
             }
             catch (FileException fex)
             {
                throw new ToolException(fex.getMsg());
             }

            // Completion without a ToolException counts as success; no result is inspected.
            lookupCompaniesService.importLookupFile(sqlFile);
            System.out.println("File " + sqlFile.getAbsolutePath() + " successfully imported.");
            return true;
        }
        catch (ToolException e)
        {
        	// An empty string stands in for the path when the File was never built; otherwise the
        	// absolute path goes into the message.
        	if (sqlFile == null)
        		ELMessage.printMessage(new ELMessage("SYSTEMTOOLS53039", "", e.getMsg()));
        	else
        		ELMessage.printMessage(new ELMessage("SYSTEMTOOLS53039", sqlFile.getAbsolutePath(), e.getMsg()));
            return false;
        }
    }

    public String getUsage()
    {
    	return parser.getUsage();
    }
}
