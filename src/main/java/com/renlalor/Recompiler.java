/*
 * Finds .java sources under the current directory that have no .class beside them, or whose .class
 * is older, and compiles them all in one javac process. update walks the tree recursively and
 * collects the source paths in a Vector. main prepends "javac", echoes the command line, relays
 * the compiler's stdout and stderr through two pump threads, and exits with javac's status. When
 * nothing is stale it exits 0 without running javac.
 */
package com.renlalor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Recompiler {

    public static void main(String[] parms) {



        File f = new File(".");



        Vector v = new Vector();





        update(f, v);



        if (v.size() == 0)



            System.exit(0);



        // The Vector becomes the argument array, so "javac" must be element 0 to be the program
        // that exec runs.
        v.insertElementAt("javac", 0);



        String[] args = new String[v.size()];



        v.copyInto(args);



        for (int i=0;i<args.length;i++){



            System.out.print(args[i]);



            System.out.print(" ");



        }



        System.out.println();



        Runtime r = Runtime.getRuntime();



        try {



            Process p = r.exec(args);



            // This BytePump is the nested class, which takes precedence over the package-level
            // class of the same name.
            Thread out = new BytePump(p.getInputStream(), System.out);



            Thread err = new BytePump(p.getErrorStream(), System.err);



            out.start();



            err.start();



            // Both pumps are joined before waitFor so all compiler output is copied before
            // System.exit ends the JVM.
            out.join();



            err.join();



            p.waitFor();



            System.exit(p.exitValue());



        } catch (Throwable ex) {



            System.err.println(ex);



            // Any failure, including javac not being found, ends the program with status 1.
            System.exit(1);



        }



    }



    /** For each file in the given directory and its subdirectories:



        if there is a .java file but no .class file, or if the .class



        file is earlier than the .java file, add it to vector. */



    public static void update(File f, Vector v){



        String[] files = f.list();



        // A directory that cannot be read lists as null and is skipped.
        if (files == null) return;



        for (int i=0;i<files.length;i++){



            String fn = files[i];



            File f2 = new File(f, fn);



            if (fn.endsWith(".java")){



                // Stripping the five characters of ".java" maps Foo.java to Foo.class in the same
                // directory.
                String s2 = fn.substring(0, fn.length()-5);



                File fclass = new File(f, s2 + ".class");



                if (! fclass.exists() || 



                    fclass.lastModified() < f2.lastModified()){



                    // The path is built from the starting File, so a run from "." records entries
                    // such as ./com/Foo.java.
                    v.addElement(f2.getPath());  // we need it.



                }



            } else if (f2.isDirectory()) {



                // Entries that are neither sources nor directories are ignored.
                update(f2, v);  // recurse into subdirectories



            }



        }



    }



    /**



    Begins a thread that reads bytes from an InputStream and



    writes them to an OutputStream as quickly as possible.



    The thread terminates when EOF is reached. */







    static public class BytePump extends Thread {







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



          // The IOException becomes an unchecked exception carrying only the original's text, and
          // throwing it ends the pump thread.
          throw new RuntimeException(ex.toString());



        }



      }



    



    }  // class BytePump







}
