package com.veldetia.eventlink.core.tools.packages;

import java.io.File;

/**
 * Tells the kind of an unpacked package from its files: 100 application (app.xml), 101
 * configuration (cfg.xml), 102 library (lib.xml), 104 stream configuration (stream.xml), 105
 * stream (a stream directory), 103 node (a cfg directory); -1 when none of them is there.
 */
public class PackageAnalyzer {

    private File dir;

    public PackageAnalyzer(File dir) {
        this.dir = dir;
    }

    public int getType() {
        // The checks run in this order and the first match wins: a directory with app.xml and a
        // cfg directory counts as application, 100.
        if (new File(dir, "app.xml").isFile()) return 100;
        if (new File(dir, "cfg.xml").isFile()) return 101;
        if (new File(dir, "lib.xml").isFile()) return 102;
        if (new File(dir, "stream.xml").isFile()) return 104;
        if (new File(dir, "stream").isDirectory()) return 105;
        if (new File(dir, "cfg").isDirectory()) return 103;
        return -1;
    }
}
