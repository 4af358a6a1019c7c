/*
 * Imports lookup server and table configuration from a file given as the only positional argument.
 * parse stores that file name. execute runs a permission check on the file through FileOperations,
 * then passes the File to LookupServerService.importLookupServerConfig and returns its boolean
 * result. A failing permission check and an import ToolException both print an error message and
 * return false.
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
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

import java.io.File;
import java.util.List;

public class BatchImportLookupConfig implements BatchAction
{
    /**
     * Protected; filled by parse from the single positional argument.
     */
    protected String fileName;

    private ArgumentParser parser;
    
    LookupServerService lookupServerService;

    /**
     * Constructor
     * @param lookupServerService : LookupServerService instance
     */
    public BatchImportLookupConfig(LookupServerService lookupServerService)
    {
        this.lookupServerService = lookupServerService;
    }
    
    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "importlookupconfig");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        help.setOptFlag("--help");

        try
        {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(help);

            List fileList = parser.parse(args);

            // For example, "-c importlookupconfig cfg.sql" leaves ["cfg.sql"]. Zero or two
            // positional arguments, or -h, raise InitException, and the size check also guards the
            // get(0) below.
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
            // A relative name resolves against the working directory.
            sqlFile = new File(fileName);
            try
            {
                // A FileException is rewrapped as ToolException so that the catch below prints it
                // with the import errors.
                FileOperations.filePermissionCheck(sqlFile);
            }
            catch (FileException fex)
            {
                throw new ToolException(fex.getMsg());
            }

            boolean success = lookupServerService.importLookupServerConfig(sqlFile);
            // A false result prints nothing but is returned as failure, as is a ToolException.
            if (success) System.out.println("Lookup server and table configuration imported successfully.");
                    
            return success;
        }
        catch (ToolException e)
        {
            System.out.println("Error occured when importing lookup configurations: " + e.getMsg());
            return false;
        }
    }

    public String getUsage()
    {
        return parser.getUsage();
    }
}
