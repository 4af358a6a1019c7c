package com.veldetia.eventlink.core.common.misc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides messages to be sent to senders and receivers. The
 * messages are read from a message file which can be given with the system
 * property messageFilePath or loaded with loadMessages.
 * <p>
 * Each message has this format:
 * <p>
 * messagecode messagetype messagetext
 * <p>
 * messagecode is a string beginning with capital letters.
 * messagetype is a string.
 * messagetext is the printed message. It can contain parameters that will be
 * placed to those places that match with {0}, {1}, etc.
 * <p>
 * The messages are printed with java.text.MessageFormat.
 * <p>
 * The file MUST contain an explanation on the line after the message to help the
 * system administrator to understand the message and act correctly on that
 * message. If the explanation is empty, the message must have <i>NO COMMENT</i>
 * on the next line. If you are adding a message to the system administrators
 * message file, see the details above.
 */
public class Messages {

    private static Map<String, String> messages = new HashMap<String, String>();
    private static List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
    private static List<SystemMessage> nodebaseMessages = new ArrayList<SystemMessage>();
    private static List<String> senderMessages = new ArrayList<String>();
    private static List<String> receiverMessages = new ArrayList<String>();

    private final static String CLASSNAME = "com.veldetia.eventlink.core.common.misc.Messages";

    private static Logger log = Logger.getLogger(CLASSNAME);

    static {
        // The file is only loaded at class initialisation when the property is set and non-empty.
        // A failure is logged rather than thrown, which leaves the message tables empty.
        String path = System.getProperty("messageFilePath");
        if (path != null && path.length() > 0) {
            try {
                loadMessages(path);
            } catch (Exception e) {
                log.log(Level.WARNING, "Unable to load message file.", e);
            }
        }
    }

    public Messages() {
    }

    /**
     * Loads messages from the given filename.
     * 
     * @param filename Message file filename.
     */
    public static void loadMessages(final String filename) throws InitException {
        try {
            BufferedReader in = new BufferedReader(new FileReader(filename));
            String line = null;
            int lineNumber = 0;
            String key;
            String type;
            String message;

            /**
             * Reading all system messages.
             */
            while ((line = in.readLine()) != null) {
                try {

                    // The limit of 3 keeps the message text whole. For "SENDER001 ERROR Bad {0}
                    // value" the parts are "SENDER001", "ERROR" and "Bad {0} value". A line with
                    // fewer than three parts throws ArrayIndexOutOfBoundsException, which is
                    // caught below and the line skipped.
                    String[] rows = line.split("\\s+", 3);

                    key = rows[0].trim();
                    type = rows[1].trim();
                    message = rows[2];

                    // replaces literal "\n" signs in the message with new line
                    message = message.replaceAll("\\\\n", "\n");

                    // The key is stored before its explanation is checked. A message whose
                    // explanation is missing therefore stays resolvable through getMessage even
                    // though the load then stops with an InitException.
                    messages.put(key, message);
                    // Keys starting with INSTALL or SYSTEMTOOLS have no explanation line. For
                    // them, line still holds the message line itself and is stored as the
                    // explanation.
                    if (!key.startsWith("INSTALL") && !key.startsWith("SYSTEMTOOLS")) {
                        line = in.readLine();
                        lineNumber = lineNumber + 1;

                        if (line == null) {
                            line = "";
                        }

                        if (line.length() == 0) {
                            ELMessage msg = new ELMessage();
                            msg.key = "COMMON99003";
                            msg.text = "Empty description or file ended on line " + lineNumber;
                            // This InitException is not caught by the per-line handlers, so it
                            // ends the whole load and leaves the reader unclosed.
                            throw new InitException(msg);
                        }
                    }

                    SystemMessage sysMsg = new SystemMessage(key, type, message, line);

                    // The checks are ordered prefix tests; a TRANSPORT message goes to both the
                    // sender list and the receiver list, and every message also goes to
                    // systemMessages.
                    if (key.startsWith("NODEBASE") || key.startsWith("PERLNODE") || key.startsWith("JAVANODE")) {
                        nodebaseMessages.add(sysMsg);
                    } else if (key.startsWith("SENDER")) {
                        senderMessages.add(sysMsg.toString());
                    } else if (key.startsWith("RECEIVER")) {
                        receiverMessages.add(sysMsg.toString());
                    } else if (key.startsWith("TRANSPORT")) {
                        senderMessages.add(sysMsg.toString());
                        receiverMessages.add(sysMsg.toString());
                    }

                    systemMessages.add(sysMsg);
                    lineNumber = lineNumber + 1;
                } catch (NullPointerException e) {
                    // this happens when the format of the message file is wrong, comment line is empty, etc.
                } catch (ArrayIndexOutOfBoundsException e) {
                    // this happens when the format of the message file is wrong, comment line is empty, etc.
                }
            }
            in.close();
        } catch (FileNotFoundException e) {
            ELMessage msg = new ELMessage();
            msg.key = "COMMON99001";
            msg.text = "Message file " + filename + " not found";
            throw new InitException(msg);
        } catch (IOException e) {
            ELMessage msg = new ELMessage();
            msg.key = "COMMON99002";
            msg.text = "Error in reading message file " + filename + ": " + e;
            throw new InitException(msg);
        }
    }

    /**
     * All messages in the system.
     */
    public static List<SystemMessage> getSystemMessages() {
        // Returns the live internal list; changes made by callers affect every other user.
        return systemMessages;
    }

    /**
     * Messages of the node base, Perl nodes and Java nodes.
     */
    public static List<SystemMessage> getNodebaseMessages() {
        return nodebaseMessages;
    }

    /**
     * Messages to be sent to senders.
     */
    public static List<String> getSenderMessages() {
        return senderMessages;
    }

    /**
     * Messages to be sent to receivers.
     */
    public static List<String> getReceiverMessages() {
        return receiverMessages;
    }

    /**
     * This method returns a message from the message list. It uses the message
     * with java.text.MessageFormat.format, so the parameters can inserted into
     * their correct positions.
     * 
     * @param key Key of the message.
     * @param params Parameters that are given to format the message.
     */
    public static String getMessage(String key, Object[] params) {
        String message = messages.get(key);
        String msg = null;

        if (message != null) {
            // A message that contains a single quote is treated as a MessageFormat quote, so the
            // quote itself disappears from the output.
            msg = MessageFormat.format(message, params);
        } else {
            String tmp = ", Params were: ";
            // params must not be null here, although MessageFormat accepts null on the branch
            // above.
            for (int i = 0; i < params.length; i++) {
                tmp = tmp + params[i];
                if (i < params.length - 1) {
                    tmp = tmp + ", ";
                }
            }
            msg = "ERROR: Message text missing for code: " + key + tmp;
        }

        return msg;
    }

    /**
     * This method returns a message from the message list.
     * 
     * @param key Key of the message.
     */
    public static String getMessage(String key) {
        String message = messages.get(key);
        String msg = null;
        if (message != null) {
            msg = message;
        } else {
            msg = "ERROR: Message text missing for code: " + key;
        }

        return msg;
    }
}
