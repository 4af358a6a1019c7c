/*
 * Resolves user-supplied path names to canonical files. An IOException from canonicalisation
 * becomes a ToolException, with one message code for directories and another for archive files.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.io.IOException;

public class BatchUtilities
{
    public static File getDirectory(String name) throws ToolException
    {
        File dir = new File(name);
        try
        {
            // Relative names resolve against the working directory; the path need not exist.
            return dir.getCanonicalFile();
        }
        catch (IOException e)
        {
            throw new ToolException(new ELMessage("SYSTEMTOOLS53026", e.getMessage()));
        }
    }

    public static File getArchiveFile(String name) throws ToolException
    {
        String tmp = name;
        File pkg = new File(tmp);
        try
        {
            return pkg.getCanonicalFile();
        }
        catch (IOException e)
        {
            throw new ToolException(new ELMessage("SYSTEMTOOLS53027", e.getMessage()));
        }
    }
}
