/*
 * Holds a mutable Calendar together with a SimpleDateFormat, so one date value can be shifted by
 * calendar arithmetic and read back as a Date, as milliseconds, as an SQL-style string, or as text
 * in the current pattern. Every constructor starts from a lenient calendar set to now in the
 * default zone and locale and a lenient "MM/dd/yyyy" format, then overrides the date, the pattern
 * or both. Setters and adders act on cal only, while format only affects text conversion, so
 * changing the pattern never changes the stored instant. setTimeZone and setLocale keep the two in
 * step.
 */
package com.renlalor;

import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** StyleDate allows you to work with Dates in a programming language,



    while only displaying them in up to one format, based on a String



    Pattern. You can add & subtract days, months weeks to a Date,



    while always formatting it to the desired style. */







public class StyleDate {



    /** Create a new StyleDate that represents now. */



    public StyleDate(){



        // A lenient calendar lets out-of-range fields roll over; for example, setDay(32) moves
        // into the following month.
        cal.setLenient(true);



        format = new SimpleDateFormat("MM/dd/yyyy");



        // Lenient parsing also rolls over, so a month field of 13 lands in January of the
        // following year.
        format.setLenient(true);



    }



    /** Create a new StyleDate that has the specified date. */



    public StyleDate(Date d){



        cal.setLenient(true);



        format = new SimpleDateFormat("MM/dd/yyyy");



        format.setLenient(true);



        cal.setTime(d);



    }



    /** Create a new StyleDate from a milliseconds value. */



    public StyleDate(long millis){



        cal.setLenient(true);



        format = new SimpleDateFormat("MM/dd/yyyy");



        format.setLenient(true);



        cal.setTime(new Date(millis));



    }



    /** Create a new StyleDate from a localized pattern String,



        using the current date and time. */



    public StyleDate(String localizedPattern){



        cal.setLenient(true);



        format = new SimpleDateFormat("MM/dd/yyyy");



        format.setLenient(true);



        // The pattern is read as a localized pattern, whose letters come from the format's locale
        // symbols rather than the standard pattern letters.
        format.applyLocalizedPattern(localizedPattern);



    }



    /** Copy constructor. */



    public StyleDate(StyleDate sd){



        cal.setLenient(true);



        format = new SimpleDateFormat("MM/dd/yyyy");



        format.setLenient(true);



        // Both fields are replaced by clones of sd's, so the copy and sd can change independently
        // afterwards.
        cal = (Calendar)sd.cal.clone();



        format = (SimpleDateFormat)sd.format.clone();



    }



    /** Create a new StyleDate that has the specified date, using



        the given pattern for String interchange. */



    public StyleDate(Date d, String localizedPattern){



        cal.setLenient(true);



        format = new SimpleDateFormat("MM/dd/yyyy");



        format.setLenient(true);



        cal.setTime(d);



        format.applyLocalizedPattern(localizedPattern);



    }



    /** Set the date to the specified value. */



    public void setDate(java.util.Date d){



        cal.setTime(d);



    }



    /** Set the date using the current format pattern */



    public void setDate(String dateStr) throws ParseException {



        // A ParseException is thrown when the text does not match, and cal then keeps its previous
        // value.
        cal.setTime(format.parse(dateStr));



    }



    /** Set the value of a StyleDate to the indicated number



        of milliseconds. */



    public void setMillis(long millis){



        cal.setTime(new Date(millis));



    }



    /** Set the current format pattern. Throws NullPointerExceptions



        if patternStr is null. */



    public void setFormat(String patternStr){



        // applyPattern takes standard pattern letters, unlike setLocalizedFormat.
        format.applyPattern(patternStr);



    }



    /** Set the current pattern to a localized pattern String. */



    public void setLocalizedFormat(String localizedPattern){



        format.applyLocalizedPattern(localizedPattern);



    }



    /** Set the TimeZone of the StyleDate. */



    public void setTimeZone(TimeZone tz){



        cal.setTimeZone(tz);



        // Both objects get the zone so that fields read from cal and text from format describe the
        // same wall-clock time.
        format.setTimeZone(tz);



    }



    /** Set the Locale of the StyleDate. */



    public void setLocale(Locale loc){



        String pat = format.toPattern();



        // The format is rebuilt with the same pattern and time zone for the new locale, and the
        // fresh Calendar for that locale can change getFirstDayOfWeek.
        format = new SimpleDateFormat(pat, loc);



        format.setTimeZone(cal.getTimeZone());



        // The instant must be captured before cal is replaced; otherwise the new calendar would
        // hold the current time.
        Date d = this.asDate();



        cal = Calendar.getInstance(cal.getTimeZone(), loc);



        this.setDate(d);



    }





    /** Return the StyleDate as a Date. */



    public Date asDate(){



        return cal.getTime();



    }//asDate







    /** Return the StyleDate as an Internal representation (millis). */



    public long asMillis(){



        return cal.getTime().getTime();



    }



    /** Return the StyleDate formatted as a java.sql.Date String (yyyy-mm-dd). */



    public String sqlFormat(){



        // java.sql.Date.toString renders the instant as yyyy-mm-dd in the default time zone,
        // regardless of the pattern in format.
        return new java.sql.Date(asMillis()).toString();



    }



    /** Return the StyleDate as a String based on the currently



        set pattern. */



    public String format(){



        return format.format(asDate());



    }



    /** Return the StyleDate represented by the currently set



        pattern (format()). */



    public String toString(){



        return format();



    }



    private static final int DAY = Calendar.DAY_OF_MONTH;







    /** Set the day of month. */



    public void setDay(int day){



        cal.set(DAY, day);



    }



    private static final int WKDAY = Calendar.DAY_OF_WEEK;







    /** Start of week in this locale. */



    public int getFirstDayOfWeek(){



        return cal.getFirstDayOfWeek();



    }



    /** Move to the given day of the current week, where the week



        starts at the day returned by getFirstDayOfWeek(). */



    public void setDayOfWeek(int dayOfWeek){



        int isWk = cal.get(WKDAY);



        // Calendar numbers days Sunday = 1 through Saturday = 7. With the week starting on Sunday,
        // a Wednesday gives isWk 4, so asking for 1 yields diff -3 and moves back three days.
        // Days before the first day of the week belong to its end, so with the week starting on
        // Monday a Sunday counts as 8. Adding to DAY_OF_WEEK shifts the date by that many days.
        int fst = cal.getFirstDayOfWeek();



        if (fst > isWk) 



            isWk += 7;



        if (fst > dayOfWeek) 



            dayOfWeek += 7;



        int diff = -isWk + dayOfWeek;



        cal.add(WKDAY, diff);



    }



    /** Set the seconds, minutes, hours to zero. */



    public void setToStartOfDay(){



        cal.set(Calendar.HOUR_OF_DAY, 0);



        cal.set(Calendar.MINUTE, 0);



        cal.set(Calendar.SECOND, 0);



        // All four fields are cleared, so the result is exactly midnight in the calendar's zone.
        cal.set(Calendar.MILLISECOND, 0);



    }



    /** Set month within the year (0-based). 0 represents January. */



    public void setMonth(int month){



        // The calendar's minimum month, 0 for a Gregorian calendar, is added so callers always
        // pass 0 for the first month.
        cal.set(Calendar.MONTH, month + cal.getMinimum(Calendar.MONTH));



    }



    /** Make the year the indicated value. */



    public void setYear(int year){



        cal.set(Calendar.YEAR, year);



    }



    /** Add x days to the current date, where x is positive or negative. */



    public void addDays(int days){



        // Calendar.add keeps the local time of day even across a daylight-saving change.
        cal.add(Calendar.DATE, days);



    }



    /** Add x months to the current date, where x is positive or negative. */



    public void addMonths(int months){



        // When the target month is shorter, add clamps the day, so day 31 plus one month in a
        // 30-day month ends on day 30.
        cal.add(Calendar.MONTH, months);



    }



    /** Add x years to the current date, where x is positive or negative. */



    public void addYears(int years){



        cal.add(Calendar.YEAR, years);



    }



    /** Add N milliseconds to the current date,



        where N is positive or negative. */



    public void addMillis(long millis){



        // The shift works on the raw instant and bypasses the calendar fields, so adding 86400000
        // may change the hour of day across a daylight-saving change, unlike addDays(1).
        setMillis(asMillis() + millis);



    }



    /** Get the value of a field. For example, get(Calendar.WEEK_OF_YEAR). */



    public int get(int fieldID){



        return cal.get(fieldID);



    }



    /** Set the value of a field. For example, set(Calendar.WEEK_OF_YEAR, 3). */



    public void set(int fieldID, int value){



        cal.set(fieldID, value);



    }



    /** Return true if the instance date is after the specified date. */



    public boolean after(java.util.Date dt){



        // Exact instants are compared, so a later time on the same day counts as after.
        return asMillis() > dt.getTime();



    }



    /** Return true if the instance date is after the specified date. */



    public boolean after(StyleDate dt){



        return asMillis() > dt.asMillis();



    }



    /** Return true if this is before the specified date. */



    public boolean before(java.util.Date dt){



        return asMillis() < dt.getTime();



    }



    /** Return true if this is before the specified StyleDate. */



    public boolean before(StyleDate dt){



        return asMillis() < dt.asMillis();



    }



    /**
     * Field initializers run before the constructor bodies, which is why every constructor can
     * call cal.setLenient first.
     */
    private Calendar cal = Calendar.getInstance();



    private SimpleDateFormat format;



    /** A test method. 



    @param args Unused.

    */

    public static void main(String[] args){



        Date dt = new Date();



        StyleDate sd = new StyleDate();



        PrintStream ps = System.out;



        String[] formats = {"EEEE MMMM d, yyyy"};



        // Starting at -1 makes the first pass use the default "MM/dd/yyyy" pattern, followed by
        // one pass per entry in formats.
        for (int i=-1;i<formats.length;i++){



            sd.setDate(dt);



            if (i >= 0){



                sd.setFormat(formats[i]);



            }



            ps.println("Now: " + sd.format());



            sd.setDayOfWeek(sd.getFirstDayOfWeek());



            ps.println("Beginning of week: "+ sd.format());



            // From here each step builds on the previous value: the first of the month, then a
            // month back, then January of that year, then a year back, then two 14-day steps.
            sd.setDate(dt);



            sd.setDay(1);



            ps.println("Beginning of month: " + sd);



            sd.addMonths(-1);



            ps.println("Beginning of last month: " + sd);



            sd.setMonth(0);



            ps.println("Beginning of January: " + sd);



            sd.addYears(-1);



            ps.println("Beginning of last year: " + sd);



            sd.addDays(-14);



            ps.println("Two weeks before: " + sd);



            sd.addDays(-14);



            ps.println("Two weeks before: " + sd);



        }



    }







}
