/*
 * Imports a lookup data table from a dump file given as the only positional argument; -r allows an
 * existing table to be replaced. LookupFile derives the table name from the file name. execute
 * runs a permission check on the file, asks LookupDataTables for the table's status, and stops
 * when the table exists and -r is absent. Otherwise it imports, passing true as the drop flag only
 * for an existing table. Any ToolException prints an error and returns false.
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
import com.veldetia.eventlink.core.tools.lookup.LookupFile;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.util.List;

public class BatchImportLookupData implements BatchAction
{
    private boolean replace;
    private String fileName;

    private ArgumentParser parser;

    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "importlookupdata");
        BooleanArgument replace = new BooleanArgument("-r", "Replace the existing table");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        replace.setOptFlag("--replace");
        help.setOptFlag("--help");

        try
        {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(replace);
            parser.addArgument(help);

            List fileList = parser.parse(args);

            // The replace flag is read before the argument count is checked.
            this.replace = replace.getValue();

            // Exactly one positional argument, the dump file, is accepted; -h also aborts.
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
        // Stays false unless the table already exists and -r was given.
        boolean dropTableFlag = false;
        try
        {
            LookupDataTables tables = new LookupDataTables();
            try
            {
                FileOperations.filePermissionCheck(new File(fileName));
            }
            catch (FileException fex)
            {
                throw new ToolException(fex.getMsg());
            }

            String tableName = null;
            // The rule for getting a table name from the dump file name lives in LookupFile.
            tableName = LookupFile.getTableNameFromDataDMPFileName(fileName);
            LookupDataTables.TableStatus s = tables.checkTable(tableName);
            // Only TABLE_EXISTS triggers the guard; any other status imports with the drop flag
            // false.
            if (s == LookupDataTables.TableStatus.TABLE_EXISTS)
            {
                if(!replace)
                {
                    System.out.println("Table '" + tableName + "' already exists. " +
                        "To over-write the existing table use replace option.");
                    // The refusal returns false before any import is attempted, leaving the
                    // existing table as it was.
                    return false;
                }
                dropTableFlag = true;
            }

            // Success is assumed once this call returns without throwing a ToolException.
            tables.importLookupData(tableName, fileName, dropTableFlag);

            System.out.println("Lookup data imported successfully.");
            return true;
        }
        catch (ToolException e)
        {
            System.out.println("Error occured when importing lookup data: " + e.getMsg());
            return false;
        }
    }

    public String getUsage()
    {
        return parser.getUsage();
    }
}
