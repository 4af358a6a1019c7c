/*
 * Prints tool version details from META-INF/el-tools.properties, found through the system class
 * loader, or prints a notice when that resource is absent.
 */
package com.veldetia.eventlink.core.tools.batch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionInfo {
  public static void print() {
    InputStream is = ClassLoader.getSystemResourceAsStream("META-INF/el-tools.properties");
    if (is != null) {
      Properties versionProps = new Properties();
      try {
        versionProps.load(is);
        printIfValueExists("Version", "Version", versionProps);
        printIfValueExists("Build", "Build number", versionProps);
        printIfValueExists("SCM-Revision", "SCM Revision", versionProps);
        printIfValueExists("SCM-Revision-Time", "SCM Revision Time", versionProps);
      } catch (IOException e) {
        // A read failure only prints a stack trace; print does not throw.
        e.printStackTrace();
      }
    } else {
      System.out.println("No version information found in the package.");
    }
  }

  private static void printIfValueExists(String key, String title, Properties props) {
    String value = props.getProperty(key);
    // Missing keys and values that start with "$" print nothing, so each line appears only for a
    // usable value.
    if (value != null && !value.startsWith("$")) {
      System.out.println(title + ": " + value);
    }
  }
}
