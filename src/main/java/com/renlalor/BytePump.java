/*
 * Copies every byte from one stream to another on its own thread. It reads into a 1000-byte buffer
 * and writes each chunk as it is read, until the input reports end of stream. A read or write
 * failure surfaces as a WrappedException thrown from run, which ends the thread.
 */
package com.renlalor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
Begins a thread that reads bytes from an InputStream and
writes them to an OutputStream as quickly as possible.
The thread terminates when EOF is reached.

*/

public class BytePump extends Thread {

  private InputStream input;
  private OutputStream output;

  /**
  Arranges to copy bytes from an InputStream to an OutputStream until
  EOF occurs on the input.  
  
  @param in is the InputStream to read bytes from.
  @param out is the OutputStream to write bytes to.
  */

  public BytePump(InputStream in, OutputStream out) {
    input = in;
    output = out;
  }

  public void run() {

    // get some data
    byte[] buffer = new byte[1000];

    try {
      while (true) {
        int n = input.read(buffer, 0, buffer.length);
        if (n < 0)
          return;
        output.write(buffer, 0, n);
      }
    } catch (IOException ex) {
      throw new WrappedException(ex);
    }
  }
}
