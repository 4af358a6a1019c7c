/*
 * Reads a password from the console, rejects an empty one and prints the text returned by
 * AESUtil.encrypt for the user to copy, then waits for Enter. It returns false for empty input or
 * a read error.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Interactive password encrypt action.
 */
public class InteractivePasswordEncrypt implements InteractiveAction {
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {
    final BufferedReader in = Console.reader();
    String inBuffer;

    try {
      System.out.println("Please key in the password: ");
      inBuffer = in.readLine();

      //check password empty
      if (null == inBuffer || inBuffer.length() < 1) {
        System.out.println("Empty password are not allowed.");
        inBuffer = in.readLine();
        return false;
      }

      //encrypt and show
      System.out.println("--- Please copy encrypted string below ---");
      String encryptedPassword = AESUtil.encrypt(inBuffer, "");
      System.out.println(encryptedPassword);

      System.out.println("\n\nPress Enter to continue after copying encryted string.");
      // The pause keeps the encrypted text visible until the user has copied it.
      inBuffer = in.readLine();

    } catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try {
        inBuffer = in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    }
    return true;
  }

  @Override
  public String getUsage() {
    return "encrypt password text";
  }
}
