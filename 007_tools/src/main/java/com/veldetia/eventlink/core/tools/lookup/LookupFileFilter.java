/*
 * Accepts a file only when its name starts with the LookupFile prefix picked by the type code
 * given at construction: parameter, server table or data files. Only the name is checked, so a
 * directory with a matching name also passes.
 */
package com.veldetia.eventlink.core.tools.lookup;

import java.io.File;
import java.io.FileFilter;

public class LookupFileFilter implements FileFilter {

    private int type;

    public static final int PARAMETERS = 1;
    public static final int TABLES = 2;
    public static final int DATA = 3;

    public LookupFileFilter(int type) {
        this.type = type;
    }

    /** Method from FileFilter interface. */
    @Override
    public boolean accept(File pathName) {
        if (type == PARAMETERS) {
            return pathName.getName().startsWith(LookupFile.PARAMETER_PREFIX);
        } else if (type == TABLES) {
            return pathName.getName().startsWith(LookupFile.TABLES_PREFIX);
        } else if (type == DATA) {
            return pathName.getName().startsWith(LookupFile.DATA_PREFIX);
        }

        // Any type code other than the three constants rejects every file.
        return false;
    }
}
