/*
 * Prompts an administrator on the console and repeats each question until the answer is
 * acceptable. Strings may fall back to a default and can be required to be non-empty, integers
 * must parse, and yes/no questions accept only "y" or "n" exactly. Prompt texts come from
 * ELMessage keys with the default filled in. Any IOException from reading is wrapped as a
 * ToolException with key INSTALL01008.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.IOException;

/********************************************************************************
 * Class to ask questions from administrator
 ********************************************************************************/
public class Question {

    /**********************************************************************************
     * Method for asking 'string' which is not necessarily same length as default
     **********************************************************************************/
    public String askString(String questionKey, String defaultValue, boolean emptyAllowed) throws ToolException {
        // buffer for user inputs
        String inBuffer = new String();
        try {
            String message;
	        // Without a default the prompt gets no argument; otherwise the default is passed so
	        // the message can show it.
	        if (defaultValue == null){
	            message = ELMessage.getMessage(questionKey);
            } else {
            	message = ELMessage.getMessage(questionKey, defaultValue);
            }
            boolean ok = false;
            while (ok == false) {
                System.out.print(message);
                // Each pass prints the prompt again and reads one whole line.
                inBuffer = Console.reader().readLine();

                // Pressing Enter alone takes the default, which may be null.
                if (inBuffer.length() == 0) {
                    inBuffer = defaultValue;
                }
                // Reached when both the input and the default are empty. With emptyAllowed false,
                // the INSTALL01001 notice is printed and the question repeats; otherwise the loop
                // ends.
                if (inBuffer == null || inBuffer.length() == 0) {
                  	if(emptyAllowed == false){
                    // empty values not accepted
	                    System.out.println(ELMessage.getMessage("INSTALL01001"));
                    } else {
	                    ok = true;
                    }
                } else {
                	ok = true;
                }
            }
        } catch (IOException e) {
            // some exception with read
            throw new ToolException(new ELMessage("INSTALL01008", e.getMessage()));
        }

	// A null result occurs only when empty answers are allowed and there is no default, and it
	// becomes "". Trimming happens only here, so an answer of spaces passes the empty check and is
	// returned as "".
	if(inBuffer == null){
		return "";
	} else {
		return inBuffer.trim();
	}
    }	

    /**********************************************************************************
     * Method for asking 'string' which is not necessarily same length as default
     **********************************************************************************/
    public String askString(String questionKey, String helpValue, String defaultValue, boolean emptyAllowed) throws ToolException {
        // buffer for user inputs
        String inBuffer = new String();
        try {
            String message;
	        // Same flow as the other askString, except that helpValue is always the first message
	        // argument and the default, when present, is the second.
	        if (defaultValue == null){
	            message = ELMessage.getMessage(questionKey, helpValue);
            } else {
            	message = ELMessage.getMessage(questionKey, helpValue, defaultValue);
            }
            boolean ok = false;
            while (ok == false) {
                System.out.print(message);
                inBuffer = Console.reader().readLine();

                if (inBuffer.length() == 0) {
                    inBuffer = defaultValue;
                }
                if (inBuffer == null || inBuffer.length() == 0) {
                  	if(emptyAllowed == false){
                    // empty values not accepted
	                    System.out.println(ELMessage.getMessage("INSTALL01001"));
                    } else {
	                    ok = true;
                    }
                } else {
                	ok = true;
                }
            }
        } catch (IOException e) {
            // some exception with read
            throw new ToolException(new ELMessage("INSTALL01008", e.getMessage()));
        }

    // Null becomes "" and other answers are trimmed, as in the shorter overload.
    return inBuffer == null ? "" : inBuffer.trim();
    }	

    /***********************************************************************************
     * Method for asking 'int'
     ***********************************************************************************/
    public int askInt(String questionKey, int defaultValue) throws ToolException {
        // buffer for user inputs
        String inBuffer = new String();

        // return value
        int ret = 0;
        try {
            String message;
	        // -1 means no default, so -1 itself can never be offered as a default; the prompt then
	        // gets an empty argument.
	        if (defaultValue == -1){
	            message = ELMessage.getMessage(questionKey, "");
            } else {
	            message = ELMessage.getMessage(questionKey, ""+defaultValue);
            }
            boolean ok = false;
            while (ok == false) {

                System.out.print(message);
                inBuffer = Console.reader().readLine();

                // Empty input takes the default only when one exists. Without a default, parsing
                // "" fails and the user is asked again.
                if (inBuffer.length() == 0 && defaultValue != -1) {
                    ret = defaultValue;
                } else {
                    try {
                        // Integer.parseInt does not trim, so " 5" is rejected just like "abc".
                        // Negative numbers, including -1, are accepted.
                        ret = Integer.parseInt(inBuffer);
                    } catch (NumberFormatException e) {
                        // exception when parsing
                        System.out.println(ELMessage.getMessage("INSTALL01002"));
                        // Skips setting the ok flag, so the loop prints the prompt again.
                        continue;
                    }
                }
                ok = true;
            }
            return ret;
        } catch (IOException e) {
            // some exception with read
            throw new ToolException(new ELMessage("INSTALL01008", e.getMessage()));
        }
    }

    /**********************************************************************************
     * Method for asking questions where answer been 'y/n'
     **********************************************************************************/
    public boolean askBoolean(String questionKey, String defaultValue) throws ToolException {
        // buffer for user inputs
        String inBuffer = new String();

        // return value
        boolean ret = false;

        try {
            String message;
	        // A null or empty default is shown as an empty argument.
	        if (defaultValue == null || defaultValue.equals("")){
	            message = ELMessage.getMessage(questionKey, "");
            } else {
	            message = ELMessage.getMessage(questionKey, ""+defaultValue);
            }
            boolean ok = false;
            while (ok == false) {

                System.out.print(message);
                inBuffer = Console.reader().readLine();

                // Empty input takes the default. With no default it becomes null, matches neither
                // answer, and the question repeats.
                if (inBuffer.length() == 0) {
                    inBuffer = defaultValue;
                }

                // Matching is exact and case-sensitive: "Y", "yes" or " y" are rejected with the
                // INSTALL01053 notice followed by the answer hint.
                if (answerYes.equals(inBuffer) == true) {
                    ret = true;
                    ok = true;
                } else if (answerNo.equals(inBuffer) == true) {
                    ret = false;
                    ok = true;
                } else {
                    System.out.println(ELMessage.getMessage("INSTALL01053", answer));
                }
            }
            return ret;
        } catch (IOException e) {
            // some exception with read
            throw new ToolException(new ELMessage("INSTALL01008", e.getMessage()));
        }
    }

    /**
     * The accepted answers, and the hint appended to the rejection notice.
     */
    public static final String answerYes = "y";
    public static final String answerNo = "n";
    public static final String answer = " Answer y/n: ";
}
