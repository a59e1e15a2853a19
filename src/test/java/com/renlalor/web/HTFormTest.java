/*
 * Tests HTForm, a set of named values that may each hold several strings, read from a servlet
 * request, edited, merged, and rendered as query strings and HTML inputs. The request helper
 * builds a dynamic proxy that FormTest also uses. Dates are kept both as a yyyy-MM-dd value and as
 * split fields suffixed ___month, ___day and ___year, with a zero-based month.
 */
package com.renlalor.web;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import javax.servlet.http.HttpServletRequest;
import org.junit.Test;

public class HTFormTest {

    /** A servlet request holding the given parameters and URI; it answers nothing else. */
    public static HttpServletRequest request(final Hashtable params, final String uri) {
        // Any other request method throws UnsupportedOperationException naming that method, so an
        // unexpected call fails the test.
        return (HttpServletRequest) Proxy.newProxyInstance(HTFormTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getParameterNames": return params.keys();
                // Each value is a String array, as servlet parameters are, and args[0] is the
                // parameter name.
                case "getParameterValues": return params.get(args[0]);
                case "getRequestURI": return uri;
                default: throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    @Test
    public void valuesComeFromTheRequest() {
        Hashtable params = new Hashtable();
        params.put("name", new String[] {"Ann"});
        params.put("color", new String[] {"red", "blue"});
        params.put("blank", new String[] {""});
        HTForm form = new HTForm(request(params, "/app/x.jsp"));
        assertEquals("Ann", form.getValue("name"));
        assertArrayEquals(new String[] {"red", "blue"}, form.getValues("color"));
        assertTrue(form.hasValue("color", "blue"));
        // A parameter whose only value is empty counts as absent for has.
        assertFalse(form.has("blank"));
        assertNull(form.getValue("missing"));
        // With false, a missing value comes back as an empty string instead of null.
        assertEquals("", form.getValue("missing", false));
        // name is not numeric, so getInt falls back to the default 5.
        assertEquals(5, form.getInt("name", 5));
    }

    @Test
    public void datesGoThroughTheSplitFields() {
        HTForm form = new HTForm();
        form.setDate("born", new GregorianCalendar(1990, Calendar.MARCH, 7).getTime());
        assertEquals("2", form.getValue("born___month"));
        assertEquals("7", form.getValue("born___day"));
        assertEquals("1990", form.getValue("born___year"));
        assertEquals("1990-03-07", form.getValue("born"));

        // Month 11 in the split fields is December, and getDate reads the split fields ahead of
        // the plain value.
        form.setValue("born___month", "11");
        Calendar c = Calendar.getInstance();
        c.setTime(form.getDate("born"));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));

        // Without the year the split fields are incomplete, so getDate falls back to the plain
        // born value, still March.
        form.removeValue("born___year");
        c.setTime(form.getDate("born"));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        form.setValue("born", "not a date");
        // An unparseable plain value gives null rather than an exception.
        assertNull(form.getDate("born"));
    }

    @Test
    public void toQueryStringEncodesEveryValue() {
        HTForm form = new HTForm();
        form.setValues("k", new String[] {"a b", "c&d"});
        // Each value of a name gets its own pair, URL-encoded, so a space becomes + and & becomes
        // %26.
        assertEquals("k=a+b&k=c%26d", form.toQueryString());
    }

    @Test
    public void mergeFormOverwritesOnlyWhenAsked() {
        HTForm form = new HTForm();
        form.setValue("a", "1");
        HTForm other = new HTForm();
        other.setValue("a", "2");
        other.setValue("b", "3");
        // Without overwrite only names the form lacks are copied, so a stays 1 and b arrives.
        form.mergeForm(other, false);
        assertEquals("1", form.getValue("a"));
        assertEquals("3", form.getValue("b"));
        form.mergeForm(other, true);
        assertEquals("2", form.getValue("a"));
    }

    @Test
    public void mergePathInfoReadsTheFirstSegmentAfterThePage() {
        // The path after the page x.jsp holds name=value pairs joined by &; only that first
        // segment is read, so rest is ignored.
        HTForm form = new HTForm(request(new Hashtable(), "/app/x.jsp/a=1&b=2/rest"));
        form.setValue("a", "0");
        // Without overwrite the existing a keeps 0 while b is added.
        form.mergePathInfo(false);
        assertEquals("0", form.getValue("a"));
        assertEquals("2", form.getValue("b"));
        assertNull(form.getValue("rest"));
        form.mergePathInfo(true);
        assertEquals("1", form.getValue("a"));
    }

    @Test
    public void htmlOfFieldsEscapesValues() {
        HTForm form = new HTForm();
        form.setValue("t", "a\"<b>&");
        // The double quote, <, > and & are HTML-escaped inside the value attribute.
        assertEquals("<input type=\"text\" size=\"10\" maxlength=\"20\" value=\"a&quot;&lt;b&gt;&amp;\" name=\"t\">",
            form.getTextfield("t", 10, 20));
        assertEquals("a&quot;&lt;b&gt;&amp;", form.getText("t"));

        form.setValue("c", "y");
        // The option that matches the current value is marked selected.
        assertEquals("<select name=\"c\">\n<option value=\"x\">\nx<option value=\"y\" selected>\ny</select>\n",
            form.getChoice("c", new String[] {"x", "y"}));

        form.setValues("k", new String[] {"1", "3"});
        // A box is checked when its value is among the name's values, so 1 and 3 are checked and 2
        // is not.
        assertEquals("<input type=\"checkbox\" value=\"1\" name=\"k\" checked>1"
            + "<input type=\"checkbox\" value=\"2\" name=\"k\">2"
            + "<input type=\"checkbox\" value=\"3\" name=\"k\" checked>3",
            form.getCheckboxes("k", new String[] {"1", "2", "3"}));

        assertEquals("<INPUT type=\"hidden\" name=\"k\" value=\"1\"><INPUT type=\"hidden\" name=\"k\" value=\"3\">",
            form.getHidden("k"));
        // A name with no values gives an empty string, not an empty input.
        assertEquals("", form.getHidden("none"));

        form.setDate("d", new GregorianCalendar(2001, Calendar.FEBRUARY, 3).getTime());
        // The year menu runs from 2000 to 2002, and the month options use zero-based values with
        // month names as labels, so February has the value 1.
        String date = form.getDateField("d", 2000, 2002);
        assertTrue(date.contains("<option value=\"1\" selected>\nFebruary"));
        assertTrue(date.contains("<option value=\"3\" selected>\n3"));
        assertTrue(date.contains("<option value=\"2001\" selected>\n2001"));
        assertTrue(date.contains("<option value=\"2002\">\n2002</select>"));
    }
}
