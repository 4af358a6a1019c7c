/*
 * Shows the lookup data tables as a numbered console list and returns the source table name of the
 * row the user picks. listTables calls getData, which loads the rows through LookupDataTables and
 * stores them in the tables field. The typed ID is then looked up in that same list. Every failed
 * or empty choice returns null.
 */
package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays the lookup data tables and lets the user select which table to export/import
 *
 */
public class LookupTableBrowser {
    private String title;
    /**
     * Filled by getData on each listTables call; the ID the user types indexes it from 1.
     */
    private List<DBStruct> tables;

    public LookupTableBrowser() {
        String id = "ID";
        String tname = "Lookup table";
        String source = "Data table";
        String args[] = { id, tname, source };

        try {
            // The header uses the same column widths as the rows built in getData, so the columns
            // line up.
            title = StringUtil.printf("%->5s %->32s %->38s", args);
        } catch (InvalidFormatException e) {}
    }

    /** List tables and lets the user select a table to continue. */
    public String listTables() throws ToolException {
        BufferedReader in = Console.reader();
        String inBuffer = "";
        List<String> data;

        data = getData();

        if (data.isEmpty()) {
            System.out.println("\nNo lookup tables found.");

            try {
                inBuffer = in.readLine();
            }
            catch (IOException ign) {}
            return null;
        }

        System.out.println(title);

        for (String line : data) {
            System.out.println(line);
        }

        System.out.println("\nGive table ID: ");

        try {
            inBuffer = in.readLine();

            // Non-numeric input throws NumberFormatException, which is reported below.
            int id2 = Integer.parseInt(inBuffer);

            // IDs are 1-based: typing 2 selects tables.get(1).
            if(id2 > 0 && id2 <= tables.size()) {
                DBStruct table = tables.get(id2 - 1);

                return table.getString("source");
            } else {
                System.out.println("Invalid table id " + id2);
                // The extra readLine waits for Enter, so the message stays visible before null is
                // returned.
                inBuffer = in.readLine();
            }
        } catch (IOException ignore) {
        } catch (NumberFormatException e) {
            // Empty or non-numeric input ends here and also returns null after a pause.
            System.out.println("Invalid table id " + inBuffer);
            try {
                inBuffer = in.readLine();
            } catch (IOException ignore) {}
        }

        return null;
    }

    /** Loads the lookup data tables and formats them as display lines. */
    private List<String> getData() throws ToolException {
        List<String> lines = new ArrayList<String>();
        DBStruct table;
        LookupDataTables data = new LookupDataTables();

        // Replaces any earlier list, so IDs always refer to the rows just printed.
        tables = data.loadLookupDataTables();

        for (int i = 0; i < tables.size(); i++) {
            String args[] = new String[3];

            table = tables.get(i);
            args[0] = "" + (i + 1);
            args[1] = table.getString("lookuptable_name");
            args[2] = table.getString("source");

            String line = new String();
            line = StringUtil.printf("%->5s %->32s %->38s", args);
            lines.add(line);
        }

        return lines;
    }
}
