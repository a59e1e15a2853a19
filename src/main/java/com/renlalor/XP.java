package com.renlalor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

public class XP {

    /** Load a resource through the system class loader as an XML file
     * into a tree of tags, returning the top-level elements of the
     * resource.
     */
    public static XMLTag[] loadResource(String resourceName)
        throws IOException
    {
	InputStream in =
	    ClassLoader.getSystemResourceAsStream(resourceName);
	if (in == null)
	    throw new IllegalArgumentException("Resource not found: " +
					       resourceName);
	Reader r = new InputStreamReader(in);
	try {
	    return load(r);
	}
	finally {
	    r.close();
	}
    }

    /** Load a file into a tree of tags, returning the top-level
     * elements of the file.
     */
    public static XMLTag[] load(File f)
	throws FileNotFoundException, IOException
    {
	Reader r = new FileReader(f);
	try {
	    return load(r);
	}
	finally {
	    r.close();
	}
    }

    /** Load something from a reader and parse as XML, returning
     * the top-level elements.
     */
    public static XMLTag[] load(Reader r)
	throws IOException
    {
	return new XP(r).parse();
    }

    //
    // Lexer
    //

    public static class Expectation extends RuntimeException {
	private final XP parser;

	protected Expectation(XP p, String msg) {
	    super(msg); parser = p;
	}
    }

    private Reader reader;
    private String in;

    public XP(Reader r) { reader = r; }

    /** Current offset in 'in' */
    private int pos = 0;
    private int length;
    private Stack state = new Stack();

    /** Parser for XML - no document-type definitions, though */
    public XMLTag[] parse() throws IOException {
	in = PString.readAll(reader);
	length = in.length();

	XMLTag root = new XMLTag("", false);
	state.push(root);

	for (;;) {
	    XMLTag currentTop = (XMLTag)state.peek();
	    XMLTag parsedTag = parseTag();
	    if (parsedTag == null) {
		if (currentTop == root)
		    return root.getElements();
		throw expectation("At EOF, expecting closing tag for " +
				  currentTop.getType());
	    }
	    if (!parsedTag.isEndTag())
		currentTop.addElement(parsedTag);

	    if (parsedTag.isEndTag()) {
		if (parsedTag.getType().equals(currentTop.getType())) {
		    state.pop();
		    continue;
		}
		else
		    throw expectation("Expecting closing tag for " +
				      currentTop.getType());
	    }
            else {
                if (!parsedTag.isEmpty())
                    state.push(parsedTag);
            }
	}
    }

    /** Get another tag, reporting EOF as null.
     */
    public XMLTag parseTag() {
	while (true) {
	    char c = next();
	    if (c == EOF) return null;

	    if (c == '<') {
		boolean endTag = false;
		c = next();
		if (c == '/') {
		    endTag = true;
		} else if (c == '!') {
		    /* Unless this opens a comment, skip the declaration to its '>' */
		    if (next() != '-') {
			back(); scanTo('>'); continue;
		    }
		    if (next() != '-') {
			back(); scanTo('>'); continue;
		    }
		    for(;;) {
			c = next("Unexpected EOF in comment");
			if (c != '-') continue;
			if (next() != '-') continue;
			if (next() != '>') continue;
			break;
		    }
		    /* Comment skipped - restart from initial parse. */
		    continue;
		} else {
		    back();
		}

		String ident = parseIdentifier();
		XMLTag t = new XMLTag(ident, endTag);

		if (endTag) {
		    expect('>');
		    return t;
		}

		loop: for (;;) {
		    skipWhitespace();
		    c = next();
		    switch (c) {
		    case '>':
			break loop;
		    case '/':
			expect('>');
                        t.setEmpty(true);
			return t;
		    default:
			back();
		    }
		    String name = parseIdentifier();
		    expect('=');
		    t.put(name, unescape(parseValue()));
		}

		return t;
	    }
	}
    }

    /** Get next character, returning EOF at end
     */
    private char next() {
	if (pos >= length) return EOF;
	return in.charAt(pos++);
    }

    /** Get next character, raising an exception if EOF
     */
    private char next(String errorMessage) {
	char c = next();
	if (c == EOF) throw new Expectation(this, errorMessage);
	else return c;
    }

    /** Expect the next non-whitespace character to be x.
     */
    private void expect(char x) {
	skipWhitespace();
	char c = next();
	if (c == x) return;
	throw expectation("Expecting '" + x + "'");
    }

    /** Go back one character
     */
    private void back() {
	pos--;
    }

    private void skipWhitespace() {
	for (char c = next(); Character.isWhitespace(c); c = next())
	    ;
	back();
    }

    /** Get a (Java) identifier, or null if one cannot be read from this
     * point.
     */
    private String parseIdentifier() {
	skipWhitespace();
	int start = pos;
	while (Character.isJavaIdentifierPart(next()))
	    ;
	back();
	if (start == pos) return null;
	return in.substring(start, pos);
    }

    /** Scan to a point before character x.  Raises an exception if it
     * cannot be done before EOF.
     */
    private String scanTo(char x) { 
	int start = pos;
	for (;;) {
	    char c = next();
	    if (c == x) return in.substring(start, pos-1);
	    if (c == EOF)
		throw new Expectation(this,
				      "Unexpected EOF while scanning for'" +
				      x + "'");
	}
    }

    /** Parse an attribute value.  This is either a quoted string up to
     * the next quote, or a string up to the next slash, right angle
     * bracket, or whitespace.  After calling one can find the character
     * which ended the string by executing next().
     */
    private String parseValue() {
	skipWhitespace();
	if (next() == '\"') {
	    return scanTo('\"');
	}
	back();
	int start = pos;
	for (;;) {
	    char c = next("Unexpected EOF in attribute value");
	    if (c == '/' || c == '>' || Character.isWhitespace(c)) break;
	}
	back();
	return in.substring(start, pos);
    }

    /** Unescape XML &amp; &lt; &gt; &quot; &apos; in 'in'; an '&' that
     * does not start one of these is dropped.
     */
    private String unescape(String in) {
	StringBuffer out = new StringBuffer();
	for (int i=0; i<in.length(); i++) {
	    char c = in.charAt(i);
	    if (c == '&') {
		int end = in.indexOf(';', i);
		if (end > i) {
		    String what = in.substring(i+1, end);
		    if ("amp".equals(what)) {
			out.append('&');
			i = end; continue;
		    }
		    if ("lt".equals(what)) {
			out.append('<');
			i = end; continue;
		    }
		    if ("gt".equals(what)) {
			out.append('>');
			i = end; continue;
		    }
		    if ("quot".equals(what)) {
			out.append('"');
			i = end; continue;
		    }
		    if ("apos".equals(what)) {
			out.append('\'');
			i = end; continue;
		    }
		}
	    }
	    else
		out.append(c);
	}
	return out.toString();
    }

    /** Create an informative exception describing where we are
     * in the input.
     */
    public Expectation expectation(String whatsIt) {
	int lineEnd = in.indexOf('\n', pos);
	if (lineEnd < 0) lineEnd = in.length();
	int lineStart = in.lastIndexOf('\n', pos-1);
	int lineNum = 1;
	for (int i=0; i<pos; i++) {
	    if (in.charAt(i) == '\n')
		lineNum++;
	}
	String preLine = in.substring(lineStart+1, pos);
	String postLine = in.substring(pos, lineEnd);
	return
	    new Expectation(this,
			    "In line " + lineNum + "\n'" +
			    preLine + "@" + postLine + " '" + "\n" +
			    whatsIt);
    }

    public static void main(String[] av) {
	try {
	    System.err.println(PString.toString(load(new File(av[0]))));
	}
	catch (Throwable t) {
	    t.printStackTrace();
	}
    }

    private static final char EOF = (char)-1;
}
