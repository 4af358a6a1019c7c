package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Console {

  /**
   * The one reader of the program's input. The questions, the menu, its actions and the input
   * methods below share it: a reader of their own would buffer the lines piped for the next ones.
   * At the end of input no answer can come any more: a read then ends the program with its
   * message.
   */
  private static final Input in = new Input();

  public static BufferedReader reader() {
    return in;
  }

  /**
   * The next line of the program's input, or null at its end, where the menu quits.
   */
  public static String nextLine() throws IOException {
    return in.nextLine();
  }

  private static class Input extends BufferedReader {

    Input() {
      super(new InputStreamReader(System.in));
    }

    @Override
    public String readLine() throws IOException {
      String line = nextLine();
      if (line == null) {
        System.out.println();
        System.out.println(ELMessage.getMessage("INSTALL01008", "end of input"));
        System.exit(1);
      }
      return line;
    }

    String nextLine() throws IOException {
      return super.readLine();
    }
  }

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
   * Only "y" or "yes" in any case counts as true.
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
