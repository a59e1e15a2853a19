/*
 * Runs an external command to completion and collects its output. The three-argument exec starts
 * the process and two CharPump threads, which copy its stdout and stderr into the given Writers
 * using the platform default charset; it joins both pumps, throws the IOException of a pump that
 * failed to read, waits, and returns the exit status. The
 * one-argument exec captures both streams in StringWriters and returns stdout only when the status
 * is 0 and stderr is empty; otherwise it throws the nested Exception with the status and the
 * stderr text.
 */
package com.renlalor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
Wraps Runtime.exec() to allow it to return as a method call,
and to just return a String of the stdout text. Exceptions are thrown
if the return status is non-zero or if anything is written to stderr.

*/

public class SyncExec {

  private SyncExec(){}


  public static String exec(String[] cmd)
      throws IOException, InterruptedException{
    StringWriter out = new StringWriter();
    StringWriter err = new StringWriter();
    int status = exec(cmd, out, err);
    // A command that exits 0 but prints anything to stderr, even a warning, still counts as a
    // failure here.
    if (status != 0 || err.getBuffer().length() > 0){
      throw new Exception(status, err.toString());
    } else {
      return out.toString();
    }
  }

  /**
  Run a subprocess and don't complete until it is done.
  Echo output characters as we receive them.
  @param cmd is a cmd[] array for {@link Runtime#exec(String[])}
  @param out is a Writer to receive the stdout
  @param err is a Writer to receive the stderr
  @return is the numeric code returned by subprocess.
  */

  public static int exec(String[] cmd, Writer out, Writer err)
      throws IOException, InterruptedException{
    Runtime r = Runtime.getRuntime();
    Process p = r.exec(cmd);
    CharPump outT = new CharPump
        (new InputStreamReader(p.getInputStream()), out);
    CharPump errT = new CharPump
        (new InputStreamReader(p.getErrorStream()), err);
    // Draining both pipes at once keeps the child from blocking on one full pipe while the other
    // is still unread.
    outT.start();
    errT.start();
    outT.join();    // wait until it is all read, then assume completion.
    errT.join();
    // A pump that failed to read leaves its output cut short, so its error goes to the caller.
    if (outT.failure != null) throw outT.failure;
    if (errT.failure != null) throw errT.failure;
    return p.waitFor();
  }

  /**
  Copies characters from a Reader to a Writer in its own thread.
  */
  static public class CharPump extends Thread {

    /**
    Arranges to copy chars from a Reader to a Writer until
    EOF occurs on the input.  
    
    @param in is the Reader to read chars from.
    @param out is the Writer to write chars to.
    */

    public CharPump(Reader in, Writer out) {
      input = in;
      output = out;
    }

    public void run() {

      // get some data
      char[] buffer = new char[1024];

      try {
        while (true) {
          int n = input.read(buffer, 0, buffer.length);
          if (n < 0){
            // The Writer is flushed only at end of input, so a buffered Writer holds everything
            // once join returns.
            output.flush();
            return;
          } else {
            output.write(buffer, 0, n);
          }
        }
      } catch (IOException ex) {
        failure = ex;
      }
    }

    private Reader input;
    private Writer output;
    private IOException failure;

  }  // class CharPump

  /**
   * This nested Exception hides java.lang.Exception inside SyncExec, which is why main spells out
   * the full name.
   */
  static public class Exception extends RuntimeException {
    public Exception(int st, String msg){
      super(msg);
      status = st;
    }
    public int getStatus(){
      return status;
    }
    public String toString(){
      // A status of 2 with the message "no such file" renders as "com.renlalor.SyncExec$Exception:
      // exit 2: no such file".
      return getClass().getName() + ": exit " + status + ": " + getMessage();
    }
    private int status;
  }

  public static void main(String[] args){
    try {
      System.out.println(exec(args));
    } catch (java.lang.Exception ex){
      System.err.println(ex.toString());
    }
  }

}
