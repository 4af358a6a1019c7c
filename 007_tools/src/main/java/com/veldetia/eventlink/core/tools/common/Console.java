package com.veldetia.eventlink.core.tools.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Console {

  /**
   * The one reader of the program's input. The questions, the menu and the input methods below
   * share it: a reader of their own would buffer the lines piped for the next ones.
   */
  private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

  public static BufferedReader reader() {
    return in;
  }

  /**
   * Returns null at end of input.
   */
  public static String input(String question) throws IOException {
    Console.output(question);
    return in.readLine();
  }

  /**
   * Throws NumberFormatException on non-numeric input.
   */
  public static int inputInt(String question) throws IOException {
    return Integer.parseInt(input(question));
  }

  public static long inputLong(String question) throws IOException {
    return Long.parseLong(input(question));
  }

  /**
   * Only "y" or "yes" in any case counts as true; a null answer at end of input throws
   * NullPointerException.
   */
  public static boolean inputBool(String question) throws IOException {
    String answer = input(question);
    return answer.equalsIgnoreCase("y") || answer.equalsIgnoreCase("yes");
  }

  public static void output(String text) {
    System.out.print(text);
  }

  public static void outputnl() {
    Console.outputnl("");
  }

  public static void outputnl(String text) {
    Console.output(text + "\n");
  }

  public static void outputnl(Exception exception) {
    System.out.println(exception);
  }

  /**
   * Waits for the Enter key; read errors are ignored.
   */
  public static void pause() {
    try {
      Console.input("");
    } catch (IOException e) {
      // swallow
    }
  }

}
