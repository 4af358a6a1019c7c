/*
 * Exports one lookup data table, named by the mandatory -t option. parse records the table name.
 * execute first runs a permission check on the absolute current working directory, then asks a new
 * LookupDataTables to export the table and prints the file name it returns. A failing permission
 * check and a failing export both end in the same ToolException handler, which prints the message
 * and returns false.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.lookup.LookupDataTables;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.util.List;

public class BatchExportLookupData implements BatchAction
{
    private String tableName;
    private ArgumentParser parser;

    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "exportlookupdata");
        StringArgument table = new StringArgument("-t", "Name of the data table");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        table.setOptFlag("--table");
        help.setOptFlag("--help");

        try
        {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(table);
            parser.addArgument(help);

            List extra = parser.parse(args);

            if (!extra.isEmpty() || help.getValue())
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

            String ret = table.getValue();

            // -t is mandatory, so a missing table name stops parse before tableName is set.
            if (ret == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53040"));

            tableName = ret;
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
            LookupDataTables tables = new LookupDataTables();
            try
            {
                // The absolute form of "." resolves against the process's working directory. A
                // FileException from the check is rewrapped as ToolException so that the single
                // catch below reports it.
                File dir = new File(new File(".").getAbsolutePath());
                FileOperations.dirPermissionCheck(dir, true);
            }
            catch (FileException fex)
            {
                throw new ToolException(fex.getMsg());
            }

            // There are three outcomes. A null name returns false with no message. An empty name
            // means the table was empty and no file was made, which still returns true. Any other
            // name is printed and returns true.
            String fileName = tables.exportLookupData(tableName);
            if (fileName == null)
                return false;
            if (fileName.equals(""))
            {
                System.out.println("Lookup data table '" + tableName + "' is empty, no export file created.");
            }
            else System.out.println("Lookup data table '" + tableName + "' exported successfully to file '" + fileName + "'.");
            return true;
        }
        catch (ToolException e)
        {
            System.out.println("Error occured when exporting lookup data: " + e.getMsg());
            return false;
        }
    }

    public String getUsage()
    {
        return parser.getUsage();
    }
}
