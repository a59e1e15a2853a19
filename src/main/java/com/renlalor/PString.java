/*
 * Static string helpers for rendering objects and arrays as text, parsing integers with a
 * fallback, cutting strings at a delimiter, padding, replacing substrings, and reading whole
 * streams, readers or HTTP resources into a String. The three readAll overloads chain together.
 * The URL form opens and checks an HTTP connection and hands its input stream to the stream form.
 * The stream form wraps it in an InputStreamReader using the platform default charset and drains
 * it through the Reader form. main exercises subst and, given an argument, fetches that URL.
 */
package com.renlalor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

/**
Utility methods for strings.

*/

public class PString {

  /**
   * A private constructor keeps the class from being instantiated; every member is static.
   */
  private PString(){}

  public static String toString(Object obj){
    if (obj == null)
      return "null";
    Class c = obj.getClass();
    // Arrays of any component type, primitives included, are walked through reflection, so an int
    // array holding 1, 2, 3 becomes "{1,2,3}".
    if (c.isArray()){
      StringBuffer sb = new StringBuffer();
      sb.append('{');
      int l = Array.getLength(obj);
      for (int i=0;i < l;i++){
        if (i > 0)
          sb.append(',');
        Object o = Array.get(obj, i);
        // Each element is appended through its own toString, so a nested array is not expanded,
        // and a null element is written as "null".
        sb.append(o);
      }
      sb.append('}');
      return sb.toString();
    } else {
      return obj.toString();
    }
  }
  
  public static int intValue(String s, int defaultValue){
    if (s == null)
      return defaultValue;
    else {
      try {
        // Unparsable text such as "12a" or "" yields defaultValue instead of an exception.
        return Integer.parseInt(s);
      } catch (NumberFormatException ex){
        return defaultValue;
      }
    }
  }

  /**
   * When the delimiter is absent, this method and its three siblings return the whole input rather
   * than an empty string. For "a.b.c" with ".", upTo gives "a", upToLast "a.b", after "b.c" and
   * afterLast "c".
   */
  public static String upTo(String s, String delim){
    int pos = s.indexOf(delim);
    if (pos < 0)
      return s;
    else
      return s.substring(0, pos);
  }

  public static String upToLast(String s, String delim){
    int pos = s.lastIndexOf(delim);
    if (pos < 0)
      return s;
    else
      return s.substring(0, pos);
  }

  public static String after(String s, String delim){
    int pos = s.indexOf(delim);
    if (pos < 0)
      return s;
    else
      return s.substring(pos + delim.length());
  }

  public static String afterLast(String s, String delim){
    int pos = s.lastIndexOf(delim);
    if (pos < 0)
      return s;
    else
      return s.substring(pos + delim.length());
  }

  public static String padRight(String s, int len, char filler){
    // A string already at or beyond len is returned unchanged and never truncated.
    if (s.length() >= len)
      // no need to add anything
      return s;

    StringBuffer sb = new StringBuffer(len);
    sb.append(s);
    for (int i = s.length();i < len;i++){
      sb.append(filler);
    }
    return sb.toString();
  }

  public static String padLeft(String s, int len, char filler){
    if (s.length() >= len)
      // no need to add anything
      return s;

    StringBuffer sb = new StringBuffer(len);
    // The filler goes in before the text, so padLeft("42", 5, '0') adds three zeros and then "42",
    // giving "00042".
    for (int i = s.length();i < len;i++){
      sb.append(filler);
    }
    sb.append(s);
    return sb.toString();
  }



  public static String subst(String target, String old, String neww){

    int pos = 0;
    int oldLen = old.length();
    StringBuffer sb = new StringBuffer();

    while (true){
      // The search resumes just past the previous match, so replaced text is never rescanned;
      // subst("aaa", "a", "aa") gives "aaaaaa".
      int nextPos = target.indexOf(old, pos);
      if (nextPos < 0)
        break;
      sb.append(target.substring(pos, nextPos));
      sb.append(neww);
      pos = nextPos + oldLen;
    }
    // This copies the tail after the last match, or the whole target when nothing matched.
    sb.append(target.substring(pos));

    return sb.toString();
  }



  public static String readAll(InputStream in) throws IOException{
    return readAll(new InputStreamReader(in));
  }

  public static String readAll(Reader r) throws IOException{

    char[] buf = new char[4096];
    StringBuffer sb = new StringBuffer();

    while (true){
      int n = r.read(buf, 0, buf.length);
      if (n < 0)
        break;
      sb.append(buf, 0, n);
    }
    return sb.toString();
  }

  /**
  Returns the entire contents at a URL.
  <p> @param url must be a URL to an HTTP document (not file: or ftp:).
  */

  public static String readAll(URL url) throws IOException {

    URLConnection conn = url.openConnection();
    if (! (conn instanceof HttpURLConnection)){
      throw new  IllegalArgumentException
        ("Connection to " + url + " must be via HTTP, not "
          + conn.getClass().getName());
    }
    HttpURLConnection urlcon = (HttpURLConnection)conn;

    urlcon.setAllowUserInteraction(false);
    urlcon.setUseCaches(false);
    urlcon.connect();

    int rc = urlcon.getResponseCode();
    // Only 2xx statuses are read; any other code is thrown as an IllegalStateException that
    // carries the code.
    if (rc >= 200  && rc < 300){
      InputStream in = null;
      try {
        in = urlcon.getInputStream();
        return readAll(in);
      } finally {
        if (in != null)
          in.close();
      }
    } else {
      throw new IllegalStateException("Response code was " + rc);
    }
  }

  public static void main(String args[]){
    try {
      String[] ts = {"Mary had a little lamb.", " ", "&nbsp;"};
      // The test strings come in triples of target, old and new, hence the step of 3.
      for (int i=0;i < ts.length;i += 3){
        System.out.println("Subst Target: '" + ts[i]
            + "' old: '" + ts[i+1]
            + "' new: '" + ts[i+2] + "'");
        System.out.println
            ("Result is: '" + subst(ts[i], ts[i+1], ts[i+2]) + "'");
      }

      if (args.length > 0){
        URL u = new URL(args[0]);
        System.out.println("URL=" + u + ", contents is:");
        System.out.println("Host=" + u.getHost());
        System.out.println("InetAddress=" + InetAddress.getByName(u.getHost()));
        System.out.println(readAll(u));
      }
    } catch (Throwable ex){
      ex.printStackTrace(System.err);
    }
  }

}
