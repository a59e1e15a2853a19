package com.renlalor.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Prints the HTTP status of each URL given on the command line.
 */

public class URLCheck
{
    public static boolean debug = false;
    public static void main (String args[])
    {
        debug = (System.getProperty("debug") != null);

        for (int i = 0; i < args.length; i++) {
            try {
                URL url = new URL(args[i]);
                String status = statusCheck(url);
                System.out.println(url.toString() + " " + status);

            } catch (IOException ie) {
                ie.printStackTrace(System.err);
                System.exit(1);
            }
        }
        System.exit(0);
    }

    private static String statusCheck(URL url) throws IOException
    {
        // Host, port and file are used; an https URL is asked over TLS, with the host's name checked.
        boolean secure = url.getProtocol().equals("https");
        String host = url.getHost();
        int port = url.getPort();
        if (port < 0) {
            // A URL without an explicit port gets -1, so the scheme's default port is used.
            port = url.getDefaultPort();
        }
        String path = url.getFile();
        // A URL with no path asks for the server's root.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        Socket s = null;
        try {
            if (secure) {
                s = SSLSocketFactory.getDefault().createSocket(host, port);
                SSLParameters params = ((SSLSocket)s).getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket)s).setSSLParameters(params);
            } else {
                s = new Socket(host,port);
            }
            // write the request
            OutputStream out = s.getOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
            // HTTP/1.0 without a Host header asks for the path only, and the server closes the
            // connection after its reply.
            // HTTP ends each line with CRLF, whatever the platform's line separator.
            writer.print("GET " + path + " HTTP/1.0\r\n");
            writer.print("\r\n");
            writer.flush();
            // read the response
            InputStream in = s.getInputStream();
            BufferedReader breader = new BufferedReader(new InputStreamReader(in));
            // Only the status line is read, e.g. "HTTP/1.0 200 OK"; readLine returns null if the
            // server closes first, which is a bad response too.
            String status = breader.readLine();
            int idx = (status == null) ? -1 : status.indexOf(" ");
            if (idx < 0) {
                throw new IllegalStateException("Bad server response: " + status);
            }
            // skip the spaces after the protocol version
            while (idx < status.length() && status.charAt(idx) == ' ') {
                idx += 1;
            }
            return status.substring(idx);
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException ip) {
            }
        }
    }
}
