/*
 * File system helpers that hold no state. Permission checks throw a FileException with one message
 * key for each failed check. Other methods compute recursive size, delete recursively, take MD5
 * checksums as lowercase hex, and copy or remove through cp and rm commands run by Signal.start.
 * Free, used and capacity figures come from NativeDisk, whose InvalidFSName is wrapped in an
 * unchecked exception.
 */
package com.veldetia.eventlink.core.common.misc;

import com.veldetia.cs.os.fs.InvalidFSName;
import com.veldetia.cs.os.fs.NativeDisk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FileOperations {

	public static void addExecRights(File file) throws FileException {
		// Only a thrown exception, such as a SecurityException, becomes COMMON99017;
		// setExecutable's boolean result is not consulted.
		try {
			file.setExecutable(true);
		} catch (Exception e) {
			throw new FileException(new ELMessage("COMMON99017", file.getAbsolutePath(), e.getMessage()));
		}
	}

	/* Implements a recursive DU command */
	public static long getDu(File file) {
		// Only regular file lengths are summed, and directory entries add nothing. A directory
		// with files of 10 and 20 bytes and a subdirectory holding 5 bytes gives 35.
		long du = 0;

		if (file == null) return (0);

		if (file.isDirectory()) {
			File files[];

			files = file.listFiles();

			// An unreadable or vanished directory makes listFiles return null and counts as 0.
			if (files == null) return (0);

			for (int i = 0; i < files.length; i++) {
				du += getDu(files[i]);
			}
		} else {
			du += file.length();
		}

		return (du);
	}

	public static void cp(File src, File dst) throws FileException {
		int retval = 0;

		try {
			String cmd[] = new String[3];

			cmd[0] = "cp";
			cmd[1] = src.getAbsolutePath();
			cmd[2] = dst.getAbsolutePath();

			// A thrown ELException is kept as the cause in the message chain; a non-zero value
			// from Signal.start raises the same key with no cause.
			retval = Signal.start(cmd);
		} catch (ELException e) {
			throw new FileException(new ELMessage(e.getMsg(), "COMMON99005", src.getAbsolutePath(), dst.getAbsolutePath()));
		}

		if (retval != 0) throw new FileException(new ELMessage("COMMON99005", src.getAbsolutePath(), dst.getAbsolutePath()));
	}

	public static void rmDir(File dir) {
		if (dir == null) return;

		String cmd[] = new String[3];

		cmd[0] = "rm";
		cmd[1] = "-r";
		cmd[2] = dir.getAbsolutePath();

		// Every failure is ignored, so callers get no sign that the directory survived.
		try {
			Signal.start(cmd);
		} catch (Exception e) {
			// Not interested if this call fails
		}
	}

	/**
	 * Children are deleted depth first before their parent, because File.delete removes only empty
	 * directories; any failed delete is silent.
	 */
	public static void recurseRmDir(File dir) {
		if (dir == null) return;

		if (dir.isDirectory()) {
			File[] files = dir.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						recurseRmDir(files[i]);
					} else {
						files[i].delete();
					}
				}
			}

			dir.delete();
		} else {
			dir.delete();
		}
	}

	public static String calculateChecksum(File file) throws FileException {
		FileInputStream fis = null;
		MessageDigest digester = null;
		BufferedInputStream bis = null;

		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			digester = MessageDigest.getInstance("MD5");
			// The file is streamed into MD5 in 1024-byte blocks, giving a 16-byte digest that
			// hexEncode turns into 32 characters. The keys are COMMON99006 for a missing file,
			// COMMON99007 for a read error and COMMON99008 for no MD5 support.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = bis.read(buffer)) != -1) {
				digester.update(buffer, 0, length);
			}
			bis.close();
			byte[] digest = digester.digest();
			String digestString = hexEncode(digest);
			return digestString;
		} catch (FileNotFoundException e) {
			throw new FileException(new ELMessage("COMMON99006", file.getAbsolutePath(), e.getMessage()));
		} catch (IOException e) {
			throw new FileException(new ELMessage("COMMON99007", file.getAbsolutePath(), e.getMessage()));
		} catch (NoSuchAlgorithmException e) {
			throw new FileException(new ELMessage("COMMON99008", file.getAbsolutePath(), e.getMessage()));
		}
	}

	public static String hexEncode(byte[] bytes) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		StringBuffer s = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];

			// Masking before the shift keeps the index within 0 to 15 despite sign extension. Byte
			// 0x3c gives '3' then 'c', and byte -1 gives "ff".
			s.append(digits[(b & 0xf0) >> 4]);
			s.append(digits[b & 0xf]);
		}

		return s.toString();
	}
	
	public static void filePermissionCheck(File file) throws FileException {
	    filePermissionCheck(file, false);
	}

	public static void dirPermissionCheck(File dir) throws FileException {
	    dirPermissionCheck(dir, false);
	}

	/**
	 * Checks run in order: exists, is a regular file, readable, then writable only when checkWrite
	 * is true. The first failure picks one key from COMMON99009 to COMMON99012.
	 */
	public static void filePermissionCheck(File file, boolean checkWrite) throws FileException {
        if (!file.exists()) {
            throw new FileException(new ELMessage("COMMON99009", file.getPath()));
        }

        if (!file.isFile()) {
            throw new FileException(new ELMessage("COMMON99010", file.getPath()));
        }

        if (!file.canRead()) {
            throw new FileException(new ELMessage("COMMON99011", file.getPath()));
        }
        
        if (!file.canWrite() && checkWrite) {
            throw new FileException(new ELMessage("COMMON99012", file.getPath()));
        }
    }

    /**
     * Same order with COMMON99013 to COMMON99016. An existing path is rejected only if it is a
     * regular file.
     */
    public static void dirPermissionCheck(File dir, boolean checkWrite) throws FileException {
        if (!dir.exists()) {
            throw new FileException(new ELMessage("COMMON99013", dir.getPath()));
        }

        if(dir.isFile()){
            throw new FileException(new ELMessage("COMMON99014", dir.getPath()));
        }

        if (!dir.canRead()) {
            throw new FileException(new ELMessage("COMMON99015", dir.getPath()));
        }
        
        if (!dir.canWrite() && checkWrite) {
            throw new FileException(new ELMessage("COMMON99016", dir.getPath()));
        }
     }
	
    /**
     * Deletes each regular file under dir whose canonical path is not in filesToSave. Entries in
     * filesToSave must therefore be canonical paths.
     */
    public static List<String> cleanDirectory(File dir, Set<String> filesToSave) {        
        List<String> deletedFiles = new ArrayList<>();
        
        if(dir.isDirectory()){
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        if(!files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                            cleanDirectory(files[i], filesToSave);
                            //removing directory must be done at the end                    
                            files[i].delete();
                        }
                    } else {
                        String fileToCheck;
                        try {
                            fileToCheck = files[i].getCanonicalPath();
                        } catch (IOException e) {
                            // A file whose canonical path cannot be resolved is kept.
                            continue;
                        }
                        if (!filesToSave.contains(fileToCheck)) {
                            deletedFiles.add(fileToCheck);
                            files[i].delete();
                        }
                    }
                }
            }
        }
        return deletedFiles;
    }
    
    public static long getFreeSpace(String path) {
    	try {
    		return NativeDisk.getFreeSpace(path);
    	} catch (InvalidFSName e) {
    		// InvalidFSName is rethrown unchecked, so callers need no checked handling.
    		throw new RuntimeException("Failed to resolve free disk space", e);
    	}
    }
    
    public static long getUsedSpace(String path) {
    	try {
			return NativeDisk.getUsedSpace(path);
		} catch (InvalidFSName e) {
			throw new RuntimeException("Failed to resolve used disk space", e);
		}
    }
    public static long getCapacity(String path) {
    	try {
			return NativeDisk.getCapacity(path);
		} catch (InvalidFSName e) {
			throw new RuntimeException("Failed to resolve used disk capacity", e);
		}
    }

}
