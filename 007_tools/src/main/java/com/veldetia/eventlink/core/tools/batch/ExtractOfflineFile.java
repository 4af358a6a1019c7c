/*
 * Implements the extractoffline batch command, which unpacks a JAR-format archive into a
 * directory. parse stores the archive path (-n) and the target directory (-t), and it creates the
 * parser that getUsage reads, so it must run first. execute resolves the target through
 * BatchUtilities, creates the directory if it is absent, and calls extract. extract streams each
 * entry out through a 4 KB buffer and turns any IOException into a ToolException, which execute
 * prints before returning false.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 *    Extracts offline installation archive.
 */
public class ExtractOfflineFile implements BatchAction {
  /**
   * Created in parse and read by getUsage.
   */
  private ArgumentParser parser;

  /**
   * Archive path as given; a relative path resolves against the working directory.
   */
  private String name;
  private String target;

  /**
   *    Parses command line arguments.
   *
   *    @throws    InitException    if parsing command arguments fails.
   */
  public void parse(String[] args) throws InitException {
    StringArgument command = new StringArgument("-c", "extractoffline");
    StringArgument name = new StringArgument("-n", "Archive name");
    StringArgument target = new StringArgument("-t", "Target directory name");
    BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

    command.setOptFlag("--command");
    name.setOptFlag("--name");
    target.setOptFlag("--target");
    help.setOptFlag("--help");

    try {
      parser = new ArgumentParser();
      parser.addArgument(command);
      parser.addArgument(name);
      parser.addArgument(target);
      parser.addArgument(help);
      
      List extra = parser.parse(args);
      
      // Any unrecognised argument, or -h, aborts with SYSTEMTOOLS53022 carrying the leftovers.
      if (!extra.isEmpty() || help.getValue())
       throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

      if (name.getValue() == null) 
        throw new InitException(new ELMessage("SYSTEMTOOLS53009"));
      this.name = name.getValue();

      if (target.getValue() == null) 
        throw new InitException(new ELMessage("SYSTEMTOOLS53010"));
      this.target = target.getValue();
    }
    catch (IllegalArgumentException e) {
      throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
    }
  }
  
  /**
   *    Extracts the archive.
   *
   *    @return    true if command executed successfully, otherwise false
   */
  public boolean execute() {
    try {
      // Unlike the target, the archive path is not passed through BatchUtilities.
      File arch = new File(name);
      File targetDir = BatchUtilities.getDirectory(target);

      // mkdirs also creates missing parents; its boolean result is ignored, and a directory that
      // could not be made shows up as an IOException when entries are written.
      if (!targetDir.exists())
        targetDir.mkdirs();

      extract(arch, targetDir);

      System.out.println("Archive '" + arch.getAbsolutePath() + "' extracted to dir '" + targetDir.getAbsolutePath() + "'");
      return true;
    }
    catch (ToolException e) {
      System.out.println(e);
      return false;
    }
  }

  /**
   *    Returns the usage syntax of the command.
   *
   *    @return    usage syntax of the command
   */
  public String getUsage() {
    return parser.getUsage();
  }
  
  /**
   *    Extract existing installation archive into target local directory
   *
   *    @param    archive    name of archive
   *    @param    targetDir    target local dir
   *
   *    @throws    ToolException    if archive file extraction fails
   */
  private void extract(File archive, File targetDir) throws ToolException {
    // Entries are copied in chunks of at most 4096 bytes; a 10000-byte entry might be read as
    // 4096, 4096 and 1808, though read may return fewer bytes per call.
    byte[] buffer = new byte[4096];
    int bytesRead;
    JarInputStream jarIn;
    
    try {
      // JarInputStream reads the manifest itself when it comes first, so the manifest is not
      // returned by getNextJarEntry.
      jarIn = new JarInputStream(new FileInputStream(archive));
      JarEntry entry = null;
      while ((entry = jarIn.getNextJarEntry()) != null) {
        // Entry names are appended to the absolute target path; the check that follows compares
        // canonical paths, so names with ".." segments that resolve outside the target raise an
        // IOException.
        File targetFile = new File(targetDir.getAbsolutePath() + File.separatorChar + entry.getName());
        // refuse entries that would be written outside the target directory
        if (!targetFile.getCanonicalFile().toPath().startsWith(targetDir.getCanonicalFile().toPath()))
          throw new IOException("Archive entry outside target directory: " + entry.getName());
        // Directory entries only create folders and carry no data to copy.
        if (entry.isDirectory()) {
          targetFile.mkdirs();
          continue;
        }
        // Parents are created here because a file entry can appear before its directory entry, or
        // without one.
        targetFile.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(targetFile);
        // read returns -1 at the end of the current entry, not at the end of the whole archive.
        while ((bytesRead = jarIn.read(buffer)) != -1)
          out.write(buffer, 0, bytesRead);
        // closeEntry moves the stream past the current entry, ready for the next getNextJarEntry
        // call.
        jarIn.closeEntry();
        out.flush();
        out.close();
      }
      jarIn.close();    
    }
    catch (IOException ex) {
      // Every IOException, including the outside-target check, becomes SYSTEMTOOLS55009 with the
      // archive path and the exception text.
      throw new ToolException(new ELMessage("SYSTEMTOOLS55009", archive.getAbsolutePath(), ex.toString()));
    }
  }
}
