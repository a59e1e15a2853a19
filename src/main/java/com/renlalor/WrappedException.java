/*
 * Carries a Throwable inside an unchecked exception so checked failures can pass through code that
 * cannot declare them, and getException hands back the original. The printed forms show this
 * exception's message and then the original's own stack trace or toString, instead of this
 * object's trace.
 */
package com.renlalor;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
Class WrappedException encapsulates another Throwable, typically a
checked exception, inside a RuntimeException.

<p> Printing the stack trace of a WrappedException prints its message
followed by the stack trace of the encapsulated exception.
*/

public class WrappedException extends RuntimeException {



  /**
  Create a WrappedException for an encapsulated exception.
  */

  public WrappedException(Throwable ex){
    // No message is passed to super here, so getMessage returns null and toString reads
    // "WrappedException: null; " followed by the original.
    this.ex = ex;
  }

  /**
  Create a WrappedException for an encapsulated exception,
  and supply a message.
  */

  public WrappedException(Throwable ex, String s){
    super(s);
    this.ex = ex;
  }

  /**
  Get the encapsulated exception. This lets you unwrap
  an exception.
  */

  public Throwable getException(){
    return ex;
  }

  public void printStackTrace(PrintStream ps){
    ps.println("WrappedException: " + getMessage());
    ex.printStackTrace(ps);
  }

  public void printStackTrace(PrintWriter pw){
    pw.println("WrappedException: " + getMessage());
    ex.printStackTrace(pw);
  }

  /**
  Get a String describing this exception.
  */

  public String toString(){
    return "WrappedException: " + getMessage() + "; " + ex.toString();
  }

  private Throwable ex;
}
