/*
 * Exports lookup server and table configuration through the injected LookupServerService. parse
 * accepts only the command and help flags and rejects any extra argument. execute calls the export
 * and reports the returned file name; an empty name is treated as nothing to export, not as a
 * failure. getUsage relies on the parser that parse creates.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

import java.util.List;

public class BatchExportLookupConfig implements BatchAction
{
    private ArgumentParser parser;
    
    /**
     * Package-private; set only by the constructor.
     */
    LookupServerService lookupServerService;

    /**
     * Constructor
     * @param lookupServerService : LookupServerService instance
     */
    public BatchExportLookupConfig(LookupServerService lookupServerService)
    {
        this.lookupServerService = lookupServerService;
    }


    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "exportlookupconfig");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        help.setOptFlag("--help");

        try
        {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(help);

            // Any positional argument left over by the parser, or -h, aborts with an InitException
            // that carries the leftover list.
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
        try
        {
            String filename = lookupServerService.exportLookupServerConfigurations();
            // An empty name still returns true, because having no configuration is not an error.
            // Only a ToolException from the export leads to false.
            if (filename.equals(""))
            {
                System.out.println("No lookup server and table configuration found to be exported.");
            }
            else 
            { 
                System.out.println("Lookup server and table configuration exported successfully to file '" + filename + "'");
            }
            return true;
        }
        catch (ToolException ex)
        {
             // The service's error text from getMsg is appended to the fixed prefix.
             System.out.println("Error occured when exporting lookup configurations. " + ex.getMsg());
             return false; 
        }
    }

    public String getUsage()
    {
        return parser.getUsage();
    }
}
