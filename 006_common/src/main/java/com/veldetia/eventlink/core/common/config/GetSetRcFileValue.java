/*
 * Command-line tool that reads an RC file into an RcFileEditor and then does one of three things:
 * prints one program's value for a key, sets that value, or replaces a substring within it. The
 * two editing commands write the whole file back. main checks the argument count for each command,
 * loads the file through rcFileEditor, dispatches on the lower-cased command and saves through
 * saveToFile. Any exception is printed along with the arguments and ends the process with status
 * 1.
 */
package com.veldetia.eventlink.core.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * This is a utility/helper class for getting and setting values in program RC files.
 * 
 */
public class GetSetRcFileValue {

    public static void main(String[] args) throws IOException {
        try {
            // Fewer than four arguments cannot hold the file, command, program and key.
            // printUsageAndExit ends the process, so the array reads below never run.
            if (args == null || args.length < 4) {
                printUsageAndExit();
            }

            String rcFile = args[0];
            String cmd = args[1].toLowerCase();
            // Each command needs an exact count: get takes 4, set takes 5 and replacefragment
            // takes 6. An unknown command passes these checks and is only rejected in the final
            // else, after the file has been read.
            if (cmd.equals("get") && (args.length != 4)) {
                printUsageAndExit();
            }
            if (cmd.equals("set") && (args.length != 5)) {
                printUsageAndExit();
            }
            if (cmd.equals("replacefragment") && (args.length != 6)) {
                printUsageAndExit();
            }

            String program = args[2];
            String key = args[3];

            // The file is read even for an unknown command, so a missing file is reported through
            // the catch block rather than the usage text.
            RcFileEditor editor = rcFileEditor(rcFile);

            if (cmd.equals("get")) {
                System.out.println(editor.getValue(program, key));
            } else if (cmd.equals("set")) {
                String value = args[4];
                editor.setValue(program, key, value);
                saveToFile(rcFile, editor);
            } else if (cmd.equals("replacefragment")) {
                String oldFragment = args[4];
                String newFragment = args[5];
                String fullValue = editor.getValue(program, key);
                // getValue gives null when the program section or key is missing, or when the key
                // has no value; replacefragment then fails instead of creating the value.
                if (fullValue == null) {
                    throw new RuntimeException(String.format("Value not found in RC file. Program: %s, key: %s",
                            program, key));
                }
                // String.replace swaps every occurrence, e.g. value "/opt/a,/opt/b" with old
                // "/opt" and new "/srv" becomes "/srv/a,/srv/b".
                editor.setValue(program, key, fullValue.replace(oldFragment, newFragment));
                saveToFile(rcFile, editor);
            } else {
                printUsageAndExit();
            }
        } catch (Exception e) {
            System.err.println("Unexpected error occured.");
            System.err.println("Program arguments: " + Arrays.asList(args));
            e.printStackTrace();
            System.exit(1);
        }

    }

    private static void saveToFile(String rcFilePath, RcFileEditor editor) throws IOException,
            FileNotFoundException {
        File rcFile = new File(rcFilePath);
        // A read-only file is made writable before being opened. The result of setWritable is not
        // checked, so a failure surfaces as an exception from FileOutputStream.
        if (!rcFile.canWrite()) {
            rcFile.setWritable(true);
        }
        // Opening the stream truncates the file, and writeTo rewrites the whole content.
        FileOutputStream fos = new FileOutputStream(rcFilePath);
        editor.writeTo(fos);
        fos.close();
    }

    private static RcFileEditor rcFileEditor(String rcFile) throws IOException {
        FileInputStream fis = null;
        try {
            // The editor parses the stream fully in its constructor, so the stream can be closed
            // in finally once it returns.
            fis = new FileInputStream(rcFile);
            return new RcFileEditor(fis);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Usage goes to standard output and the exit status is 1.
     */
    private static void printUsageAndExit() {
        System.out.println("Usage:");
        System.out.println("\tGetSetRcFileValue <rcFile> get <program> <key>");
        System.out.println("\tGetSetRcFileValue <rcFile> set <program> <key> <value>");
        System.out.println("\tGetSetRcFileValue <rcFile> replacefragment <program> <key> <oldfragment> <newfragment>");
        System.exit(1);
    }

}
