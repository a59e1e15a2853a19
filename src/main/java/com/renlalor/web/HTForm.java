/*
 * Holds a form's fields as a table from each name to an array of string values, filled from a
 * servlet request's parameters, and renders them back as HTML inputs or as a query string. Reads
 * go through getValues, and single-value reads take the first element of the array. Writers
 * replace whole arrays, so each stored entry is a non-null array. Date fields are spread over
 * three extra keys, the name plus ___month, ___day and ___year, which setDate writes, getDateField
 * renders as dropdowns and getDate reads back. Rendered names and values pass through escapeValue
 * before they land in markup.
 */
package com.renlalor.web;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

public class HTForm
{
    public HTForm(HttpServletRequest request)
    {
        this.request = request;
        // Each parameter name is stored with its full values array, so a field sent twice, such as
        // two checked boxes, keeps both values.
        java.util.Enumeration it = request.getParameterNames();
        while (it.hasMoreElements()) {
            String key = (String)it.nextElement();
            nvHash.put(key,request.getParameterValues(key));
        }
    }
    public HTForm()
    {
        // A form built this way has no request, so mergePathInfo needs a form made by the request
        // constructor or copied from one.
        request = null;
    }
    public HTForm(HTForm other)
    {
        // Hashtable.clone copies only the table, so both forms share the same value arrays; this
        // is harmless because every writer here stores a new array rather than editing one in
        // place.
        nvHash = (Hashtable)other.nvHash.clone();
        request = other.request;
    }
    public String getValue(String key)
    {
        return getValue(key, true);
    }
    public String getValue(String key, String defval)
    {
        // Both an absent key and a zero-length array give defval.
        String [] values = getValues(key);
        if (values == null || values.length < 1) {
            return defval;
        }
        return values[0];
    }
    public int getInt(String key)
    {
        // A missing field reads as "", so this throws NumberFormatException for a missing field as
        // well as for text such as "12a".
        return Integer.parseInt(getValue(key, ""));
    }
    public int getInt(String key, int defval)
    {
        try {
            return getInt(key);
        } catch (NumberFormatException nfe) {
            return defval;
        }
    }
    public String getValue(String key, boolean retNull)
    {
        // retNull true gives null for a missing field, and false gives "", which the HTML
        // renderers use so they never print "null".
        String null_value = (retNull) ? null : "";
        return getValue(key, null_value);
    }
    public boolean has(String key)
    {
        // True only when the first value is non-empty, so a submitted but blank field counts as
        // absent.
        return (getValue(key, "").length() > 0);
    }
    public boolean hasValue(String key, String value)
    {
        String [] values = getValues(key);
        // test for null before looping!
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // The match is exact and case-sensitive; this is what decides selected options and
                // checked boxes.
                if (values[i].equals(value)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
    public String[] getValues(String key)
    {
        return (String[])nvHash.get(key);
    }
    public String[] splitString(String string)
    {
        // split a string on newlines.
        StringTokenizer st = new StringTokenizer(string, "\r\n");
        // StringTokenizer treats \r and \n each as a delimiter and merges runs of them, so
        // "a\r\n\r\nb" gives {"a", "b"}, with blank lines dropped and no empty tokens.
        String [] lines_array = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            lines_array[i] = st.nextToken();
            i++;
        }
        return lines_array;
    }
    public void setValue(String key, String value)
    {
        if (key != null) {
            // A null value deletes the key instead of storing a null element, which keeps every
            // stored element non-null.
            if (value == null) {
                removeValue(key);
            } else {
                String [] values = new String[1];
                values[0] = value;
                nvHash.put(key, values);
            }
        }
    }
    public void setValues(String key, String[] values)
    {
        // A null values array is ignored, leaving any earlier values in place.
        if (key != null && values != null) {
            nvHash.put(key,values);
        }
    }
    public void addValue(String key, String value)
    {
        String [] current_values = getValues(key);
        if (current_values == null) {
            setValues(key, new String[] { value });
            return;
        } else {
            for (int i = 0; i < current_values.length; i++) {
                // A value already present is not added again, so the array behaves like a set in
                // insertion order.
                if (current_values[i].equals(value)) {
                    return;
                }
            }
            String [] new_values = new String[current_values.length + 1];
            System.arraycopy(current_values, 0, new_values, 0, current_values.length);
            new_values[current_values.length] = value;
            setValues(key, new_values);
            return;
        }
    }
    public void setDefault(String key, String value)
    {
        String old_value = getValue(key);
        // getValue also returns null for an empty array, so a key left empty by removeValue(key,
        // value) gets the default too.
        if (old_value == null) {
            setValue(key, value);
        }
    }
    public void removeValue(String key, String value)
    {
        String [] current_values = getValues(key);
        if (current_values == null) {
            return;
        }
        // Every copy equal to value is dropped; a key whose last value is removed stays in the
        // table with a zero-length array.
        Vector values_to_keep = new Vector();
        for (int i = 0; i < current_values.length; i++) {
            String old_value = current_values[i];
            if (old_value.equals(value)) {
                // don't copy this value
            } else {
                values_to_keep.addElement(old_value);
            }
        }
        String new_values[] = new String[values_to_keep.size()];
        values_to_keep.copyInto(new_values);
        setValues(key, new_values);
    }
    /**
     * Created lazily and reused by setDate and getDate on this instance.
     */
    private GregorianCalendar cal = null;
    /**
     * Shared by all instances; SimpleDateFormat is not thread-safe, which is why format runs
     * inside a synchronized block on it.
     */
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
    public void setDate(String key, Date date)
    {
        if (cal == null) {
            cal = new GregorianCalendar();
        }
        cal.setTime(date);
        // Calendar.MONTH counts from zero, so the stored month is "0" for January and "11" for
        // December, the same values monthValues offers in getDateField.
        int month = cal.get(cal.MONTH);
        int day = cal.get(cal.DAY_OF_MONTH);
        int year = cal.get(cal.YEAR);

        String tmp;
        synchronized(fmt) { tmp = fmt.format(date); }
        setValue(key + "___month", Integer.toString(month));
        setValue(key + "___day", Integer.toString(day));
        setValue(key + "___year", Integer.toString(year));
        // The key itself gets the yyyy-MM-dd form, which getDate falls back to when the three part
        // keys are absent.
        setValue(key, tmp);
    }
    public Date getDate(String key)
    {
        Date date = null;
        try {
            String month = getValue(key + "___month");
            String day = getValue(key + "___day");
            String year = getValue(key + "___year");

            // The three part fields take priority when all are present; otherwise the single
            // yyyy-MM-dd value is parsed.
            if (month != null && day != null && year != null) {
                if (cal == null) {
                    cal = new GregorianCalendar();
                }
                cal.set(Calendar.YEAR, Integer.parseInt(year));
                // The month is read as zero-based, so "1" means February, matching what setDate
                // writes.
                cal.set(Calendar.MONTH, Integer.parseInt(month));
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                // Only year, month and day are set on the reused calendar, so the time of day
                // comes from its earlier state.
                date = cal.getTime();
            } else {
                String tmp = getValue(key);
                if (tmp != null) {
                    date = java.sql.Date.valueOf(tmp);
                }
            }
        } catch (Exception e) {}
        return date;
    }
    public String toQueryString()
    {
        StringBuffer query = new StringBuffer();
        boolean first = true;
        // Keys come out in Hashtable order, not insertion order, so the pair order in the string
        // may vary.
        java.util.Enumeration it = nvHash.keys();

        while (it.hasMoreElements()) {
            String key = (String)it.nextElement();

            String values[] = (String[])nvHash.get(key);
            // Each value of a multi-valued key becomes its own pair; for key "a" with values {"x",
            // "y z"} this appends "a=x&a=y+z".
            for (int i =0; i < values.length; i++) {
                String value = values[i];
                if (first) {
                    first = false;
                } else {
                    // The separator goes before every pair but the first, so there is no leading
                    // or trailing "&".
                    query.append('&');
                }
                query.append(URLEncoder.encode(key));
                query.append('=');
                query.append(URLEncoder.encode(value));
            }
        }
        return query.toString();
    }

    public void mergeForm(HTForm other, boolean overwrite)
    {
        java.util.Enumeration othernames = other.nvHash.keys();
        mergeEnum(othernames,other,overwrite);
    }
    private void mergeEnum(java.util.Enumeration othernames, HTForm other, boolean overwrite)
    {
        while (othernames.hasMoreElements()) {
            String key = (String)othernames.nextElement();
            // Without overwrite, only keys this form lacks or holds empty are taken; the other
            // form's array is stored as is, not copied.
            if (overwrite || getValue(key) == null) {
                setValues(key,other.getValues(key));
            }
        }
    }

    public void mergePathInfo(boolean overwrite)
    {
        // The first path segment after a .gsp or .jsp name is read as name=value pairs; for
        // "/app/page.jsp/id=5&x=2/more" the result is id=5 and x=2.
        String path = request.getRequestURI();
        if (path == null) {
            return;
        }

        // strip off the filename
        final String [] KEYS = {".gsp/" , ".jsp/"};
        for (int i = 0; i < KEYS.length; i++) {
            String sep = KEYS[i];
            int idx = path.indexOf(sep);
            if (idx >= 0) {
                // Keeps the slash after the file name: for "/app/page.jsp/id=5" the cut starts at
                // "/id=5", and the next step removes that slash. With no such name, the whole URI
                // is used.
                path = path.substring(idx + sep.length() - 1);
                break;
            }
        }

        // chop off the leading /
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // get only the first part of the path
        int idx = path.indexOf('/');
        if (idx != -1) {
            // Only the text before the next slash is parsed, so "id=5&x=2/more" yields "id=5&x=2".
            path = path.substring(0, idx);
        }
        // does it hold name=value pairs?
        if (path != null && path.length() > 0 && path.indexOf('=') != -1) {
            Hashtable pairs = HttpUtils.parseQueryString(path);
            java.util.Enumeration othernames = pairs.keys();
            while (othernames.hasMoreElements()) {
                String key = (String)othernames.nextElement();
                if (overwrite || getValue(key) == null) {
                    setValues(key,(String[])pairs.get(key));
                }
            }
        }
    }

    public Object removeValue(String key)
    {
        // Returns the removed values array, or null if the key was absent.
        return nvHash.remove(key);
    }
    public java.util.Enumeration keys()
    {
        return nvHash.keys();
    }

    public String getText(String name)
    {
        // A missing field renders as an empty string, escaped for HTML.
        return escapeValue(getValue(name, false));
    }
    public String getTextfield(String name, int size, int maxlength)
    {
        StringBuffer cbuf = new StringBuffer(128);
        // The current value is pre-filled, so a form shown again after a failed submit keeps what
        // was typed.
        cbuf.append("<input type=\"text\" size=\"").append(size).append("\" maxlength=\"").append(maxlength).append("\" value=\"");
        cbuf.append(escapeValue(getValue(name,false))).append("\" name=\"");
        cbuf.append(escapeValue(name)).append("\">");
        return cbuf.toString();
    }
    public String getPassword(String name, int size, int maxlength)
    {
        StringBuffer cbuf = new StringBuffer(128);
        // Same markup as getTextfield but with type password, so the stored value is also written
        // into the page.
        cbuf.append("<input type=\"password\" size=\"").append(size).append("\" maxlength=\"").append(maxlength).append("\" value=\"");
        cbuf.append(escapeValue(getValue(name,false))).append("\" name=\"");
        cbuf.append(escapeValue(name)).append("\">");
        return cbuf.toString();
    }

    public String getTextarea(String name, int rows, int cols, String wrap)
    {
        return "<textarea name=\"" + escapeValue(name) + "\" rows=\"" + rows + "\" cols=\"" + cols + "\" wrap=\"" + escapeValue(wrap) + "\">"
            + escapeValue(getValue(name, false)) + "</textarea>";
    }
    public String getTextarea(String name, int rows, int cols)
    {
        // Uses "none" as the wrap attribute.
        return getTextarea(name, rows, cols, "none");
    }
    public String getChoice(String key, String [] options)
    {
        return getChoice(key, options, emptyHash);
    }
    public String getChoice(String key, String [] options, Hashtable labels)
    {
        // Size 0 and no multiple give a single-choice dropdown.
        return getList(key, 0, false, options, labels);
    }
    public String getList(String name, int size, boolean multiple, String [] options)
    {
        return getList(name, size, multiple, options, emptyHash);
    }
    public String getList(String key, int size, boolean multiple, String [] options, Hashtable labels)
    {
        StringBuffer buf = new StringBuffer(512);
        buf.append("<select name=\"").append(escapeValue(key)).append("\"");
        // A size of 0 or less leaves the attribute out, so the browser uses its default height.
        if (size > 0) {
            buf.append(" size=\"").append(size).append("\"");
        }
        if (multiple) {
            buf.append(" multiple");
        }
        buf.append(">\n");
        buf.append(getOptions(key, options, labels));
        buf.append("</select>\n");
        return buf.toString();
    }
    public String getOptions(String key, String [] options, Hashtable labels)
    {
        StringBuffer obuf = new StringBuffer();
        for (int i = 0; i < options.length; i++) {
            obuf.append("<option value=\"").append(escapeValue(options[i]));
            // An option is marked selected when any stored value matches it, so a multiple list
            // can restore several choices.
            if (hasValue(key,options[i])) {
                obuf.append("\" selected>\n");
            } else {
                obuf.append("\">\n");
            }
            // A label is written as given, while an option without a label shows its escaped
            // value.
            if (labels.get(options[i]) != null) {
                obuf.append(labels.get(options[i]).toString());
            } else {
                obuf.append(escapeValue(options[i]));
            }
        }
        return obuf.toString();
    }
    public String getCheckbox(String key, String value)
    {
        // Checked only when the first stored value equals value; a missing field gives null, which
        // never matches.
        return "<input type=checkbox name=\"" + escapeValue(key) + "\" value=\"" + escapeValue(value) + "\""
                + (value.equals(getValue(key)) ? " checked" : "") + ">";
    }
    public String getCheckbox(String key)
    {
        // Uses "y" as the submitted value.
        return getCheckbox(key, "y");
    }
    public String getCheckboxes(String key, String values[])
    {
        return getCheckboxes(key, values, emptyHash);
    }
    public String getCheckboxes(String key, String values[], Hashtable labels)
    {
        return getRadioOrCheckbox("checkbox", key, values, labels);
    }
    public String getRadios(String key, String values[], Hashtable labels)
    {
        return getRadioOrCheckbox("radio", key, values, labels);
    }
    private String getRadioOrCheckbox(String type, String key, String valueLabel [])
    {
        // Takes values and labels interleaved as value, label pairs, so an odd length cannot be
        // paired.
        if (valueLabel.length % 2 != 0) {
            throw new IllegalArgumentException("Radio or Checkbox: values/labels list length is uneven.");
        }
        int length = valueLabel.length / 2;
        String values[] = new String[length];
        Hashtable labels = new Hashtable(length);
        for (int i = 0; i < values.length; i++) {
            // For {"r", "Red", "g", "Green"} this gives values {"r", "g"} with labels r to Red and
            // g to Green.
            values[i] = valueLabel[2*i];
            labels.put(values[i], valueLabel[2*i + 1]);
        }
        return getRadioOrCheckbox(type, key, values, labels);
    }
    private String getRadioOrCheckbox(String type, String key, String [] values, Hashtable labels)
    {
        StringBuffer obuf = new StringBuffer(512);
        for (int i = 0; i < values.length; i++) {
            obuf.append("<input type=\"");
            obuf.append(type);
            obuf.append("\" value=\"");
            obuf.append(escapeValue(values[i]));
            obuf.append("\" name=\"");
            obuf.append(escapeValue(key));
            // Any stored value matching this entry checks it, which fits checkboxes sharing one
            // name; for radios, at most one should match.
            if (hasValue(key,values[i])) {
                obuf.append("\" checked>");
            } else {
                obuf.append("\">");
            }
            if (labels.get(values[i]) != null) {
                obuf.append(labels.get(values[i]).toString());
            } else {
                obuf.append(escapeValue(values[i]));
            }
        }
        return obuf.toString();
    }


    public String getHidden(String key)
    {
        String [] values = getValues(key);
        if (values == null) {
            // A missing field yields no markup, while each stored value gets its own hidden input
            // so multi-valued fields travel intact.
            return "";
        }
        StringBuffer cbuf = new StringBuffer(128);
        for (int i = 0; i < values.length; i++) {
            cbuf.append("<INPUT type=\"hidden\" name=\"");
            cbuf.append(escapeValue(key)).append("\" value=\"");
            cbuf.append(escapeValue(values[i])).append("\">");
        }
        return cbuf.toString();
    }

    public String getDateField(String key, int year_start, int year_end)
    {
        if (year_start > year_end) {
            // A start after the end is clamped to the end, giving a single year; year_start 1 and
            // year_end 3 give three options.
            year_start = year_end;
        }
        int year_range = year_end - year_start + 1;
        String year_values [] = new String[year_range];
        for (int i = 0; i < year_range; i++) {
            year_values[i] = Integer.toString(year_start + i);
        }
        StringBuffer cbuf = new StringBuffer(1024);
        // The part names match those setDate writes and getDate reads, so a submitted date field
        // round-trips through this form.
        cbuf.append(getChoice(key + "___month", monthValues, monthLabels));
        cbuf.append(getChoice(key + "___day", dayValues, dayLabels));
        // Years have no labels, so each option shows its number.
        cbuf.append(getChoice(key + "___year", year_values));
        return cbuf.toString();
    }

    public String toString()
    {
        StringBuffer toString = new StringBuffer("<");
        // Uses the class name without its package, giving text like "<HTForm a=1&b=2>".
        toString.append(afterLast(getClass().getName(), "."));
        toString.append(' ').append(toQueryString());
        toString.append(">");
        return toString.toString();
    }
    // Escape the HTML-reserved characters &, ", < and >.
    private String escapeValue(String src)
    {
        char t1 = '&';  String r1 = "&amp;";
        char t2 = '"';  String r2 = "&quot;";
        char t4 = '<';  String r4 = "&lt;";
        char t5 = '>';  String r5 = "&gt;";
        // "&" is replaced first; done later, it would also hit the "&" in "&lt;" and the other
        // entities already written. For example, "a<b" becomes "a&lt;b".
        return replace(replace(replace(replace(src, t1, r1), t2, r2), t4, r4), t5, r5);
    }
    private static String replace(String src, char target, String replacement)
    {
        // Returns src itself when target is absent, so text with nothing to escape builds no
        // buffer.
        int p = src.indexOf(target);
        // target not in src, return src to save time
        if (p == -1) {
            return src;
        }
        // at least one instance of target
        StringBuffer dst = new StringBuffer(src.length() + 32);
        // c marks the start of the text not yet copied.
        int c = 0;
        // Scans from c onward; c moves past each match, so a replacement that contains the target
        // (like "&amp;") is never rescanned.
        while (p != -1 && c < src.length()) {
            dst.append(src.substring(c, p)).append(replacement);
            c = p + 1;
            // When the match is the last character, the loop ends with c equal to the length and
            // nothing left to append.
            if (c < src.length()) {
                p = src.indexOf(target, c);
            }
        }
        // Copies the tail after the last match, such as "b" in "a<b".
        if (c < src.length()) {
            dst.append(src.substring(c));
        }
        return dst.toString();
    }
    private static String afterLast(String src, String target)
    {
        int i = src.lastIndexOf(target);
        // A name without the target is returned whole.
        if (i < 0) {
            return src;
        } else {
            return src.substring(i + target.length());
        }
    }

    /**
     * Maps each field name to its String[] of values.
     */
    private Hashtable nvHash = new Hashtable();
    private HttpServletRequest request;
    private static final String emptyString = new String();
    /**
     * Passed where no labels are given, so every option shows its own escaped value.
     */
    private static final Hashtable emptyHash = new Hashtable(0);

// stuff to handle month/day/year date fields

static String monthNames [] = {"January","February","March","April","May","June","July",
                               "August","September","October","November","December"};
/**
 * Holds "1" to "31"; dayLabels gets no entries, so day options show these numbers.
 */
static String dayValues [] = new String[31];
static String monthValues[] = new String[12];
static Hashtable monthLabels = new Hashtable();
static Hashtable dayLabels = new Hashtable();
    static {
        for (int i = 1; i <= 31; i++) {
            dayValues[i-1] = Integer.toString(i);
        }
        for (int i = 0; i < 12; i++) {
            // Month values run from "0" to "11" to match Calendar.MONTH, each labelled with its
            // English month name.
            monthValues[i] = Integer.toString(i);
            monthLabels.put(monthValues[i], monthNames[i]);
        }
    }
}
