/*
 * Base class for line-by-line filters. A subclass implements handleLine and writes through the
 * protected PrintWriter w, which filter opens before reading starts. filter(String[]) maps
 * command-line arguments to files: "-" or a missing first argument means standard input, and a
 * missing second argument means standard output. filter(File, File) then reads every line, calls
 * handleEOF once after the last, and cleans up.
 */
package com.renlalor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
Class TextFilter reads a text file one line at a time, allowing subclasses
to process the line. You provide an implementation of the abstract
method handleLine().
*/

public abstract class TextFilter {

  /**
  Arrange to call handleLine() on every line of the input.
  args[0] names the input file; if it is missing or the string "-"
  we use System.in. args[1] names the output file; if it is missing
  we use System.out.
  */

  public void filter(String[] args)
      throws IOException {
    int nargs = args.length;
    File inFile = null;
    File outFile = null;
    if (nargs >= 1 && ! "-".equals(args[0])){
      inFile = new File(args[0]);
    }
    if (nargs >= 2){
      outFile = new File(args[1]);
    }
    filter(inFile, outFile);
  }

  /**
  Arrange to call handleLine() on every line of the inFile.
  @param inFile The input file. If it is null we use System.in
  @param outFile The output file. If it is null we use System.out
  */

  public void filter(File inFile, File outFile)
      throws IOException {
    BufferedReader r = null;
    try {
      if (inFile != null){
        r = new BufferedReader(new FileReader(inFile));
      } else {
        r = new BufferedReader(new InputStreamReader(System.in));
      }
      if (outFile != null){
        w = new PrintWriter(new FileWriter(outFile));
      } else {
        w = new PrintWriter(System.out);
      }
      // readLine strips line terminators, so handleLine receives bare text and output needs its
      // own, for example through w.println.
      for (String line = r.readLine();
          line != null;
          line = r.readLine()){
        handleLine(line);
      }
      handleEOF();
    } finally {
      // Only a file reader is closed; standard input is never closed here.
      if (inFile != null && r != null)
        r.close();
      if (w != null) {
        // System.out is flushed but not closed so the process can keep printing afterwards, while
        // a file writer is closed, which also flushes it.
        if (outFile == null)
          w.flush();
        else
          w.close();
      }
    }
  }

  /**
  Process the line.
  */

  public abstract void handleLine(String line);

  /**
  You may override handleEOF() in order to write some
  additional text or do some other clean up.
  */

  public void handleEOF(){}

  /**
  The PrintWriter to write to while filtering.
  */

  protected PrintWriter w;

}
