package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays lookup import and export files.
 *
 */
public class LookupFileBrowser {
    private List<File> files;

    /**
     * Only the working directory is scanned, not its subdirectories; the list is replaced on each
     * call and getData and getPackage depend on it, so this must be called first.
     */
    public void listFiles(int type) {
        File currentDir = new File(System.getProperty("user.dir"));
        LookupFileFilter filter = new LookupFileFilter(type);
        // listFiles returns null if the directory cannot be read, and asList then throws.
        File packages[] = currentDir.listFiles(filter);
        files = new ArrayList<File>();
        files.addAll(Arrays.asList(packages));
    }

    public List<String> getData() {
        List<String> lines = new ArrayList<String>();
        int elems = files.size();

        for (int i = 0; i < elems; i++) {
            // IDs shown start at 1, so the user's choice is taken back as index id - 1 in
            // getPackage.
            String args[] = { "" + (i + 1), files.get(i).getName() };
            String line = new String();

            try {
                line = StringUtil.printf("%->5s %->70s", args);
            } catch (InvalidFormatException ign) {
                // Columnsizes are fixed so this can not happen.
            }

            lines.add(line);
        }

        return lines;
    }

    /**
     * Lists Lookup import and export files found and lets the user choose
     * which one to process.
     *
     * @return null if error occurs or no packages file found or user did not choose one, otherwise
     *          returns the file that was chosen to import/export
     */
    public File getPackage() {
        BufferedReader in = Console.reader();
        String inBuffer = "";
        List<String> data;

        data = getData();

        // The extra readLine waits for the user to press Enter before going back.
        if (data.isEmpty()) {
            System.out.println("\nNo matching files found.");

            try {
                inBuffer = in.readLine();
            }
            catch (IOException ign) {}
            return null;
        }

        for (int i = 0; i < data.size(); i++) {
            System.out.println(data.get(i));
        }

        System.out.println("\nGive file ID: ");

        try {
            inBuffer = in.readLine();

            // Non-numeric or empty input throws NumberFormatException, caught below as no choice.
            int id2 = Integer.parseInt(inBuffer);

            if (id2 > 0 && id2 <= files.size()) {
                File file = files.get(id2 - 1);

                return file;
            } else {
                System.out.println("Invalid file id " + id2);
                // Waits for Enter after the error message; null is returned.
                inBuffer = in.readLine();
            }
        }
        catch (IOException ign) {}
        catch (NumberFormatException ign) {}

        return null;
    }
}
