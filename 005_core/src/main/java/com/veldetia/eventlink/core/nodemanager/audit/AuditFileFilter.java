package com.veldetia.eventlink.core.nodemanager.audit;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter to detect audit data files.
 */
public class AuditFileFilter implements FileFilter
{
    @Override
    public boolean accept(File file)
    {
        // Files still named with the _writing suffix are skipped so that no half-written audit
        // file is collected.
        return file.getName().startsWith("audit_") && !file.getName().endsWith("_writing");
    }
}
