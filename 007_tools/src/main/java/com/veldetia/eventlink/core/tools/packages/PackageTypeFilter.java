/*
 * Selects files whose name equals a given name exactly and whose kind (directory or plain file)
 * matches the flag given to the constructor.
 */
package com.veldetia.eventlink.core.tools.packages;

import java.io.File;
import java.io.FileFilter;

public class PackageTypeFilter implements FileFilter {

     private String name;
     private boolean dir;
     
     public PackageTypeFilter(String name, boolean dir) {
         this.name=name;
         this.dir=dir;
     }
    
    
     public boolean accept(File file) {
        // Matching uses String.equals, so it is case-sensitive and compares the bare file name,
        // not the path.
        if (file.getName().equals(name)) {
            if (dir)
                return file.isDirectory();
            else
                return !file.isDirectory();
            
        }
        else
            return false;
            
      }

}
