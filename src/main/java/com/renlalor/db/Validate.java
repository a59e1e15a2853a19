/*
 * Static, string-only validity checks for boolean, email, phone and SSN values. Each check reads
 * its argument once and returns early as soon as a rule fails; none of them keeps state.
 */
package com.renlalor.db;

public class Validate
{
    private Validate()
    { /* prevent construction */
    }

    /**
     * Only the exact strings "0" and "1" pass, and a null argument returns false because equals is
     * called on the literal.
     */
    public static boolean okBoolean(String s)
    {
        if ("0".equals(s))
            return true;
        if ("1".equals(s))
            return true;
        return false;
    }

    public static boolean okEmail(String email)
    {
        int arobase;

        // find last arobase
        arobase = email.lastIndexOf('@');
        if (arobase < 0)
            return false;

        // dot after arobase
        if (email.substring(arobase + 1).lastIndexOf('.') < 0)
            return false;

        int n = email.length();
        for (int i = 0; i < n; ++i)
        {
            char ch = email.charAt(i);

            switch (ch)
            {
            case '<':
            case '>':
            case '(':
            case ')':
            case '"':
                return false;
            }

            // This rejects the space character and every control character, and the next test
            // rejects any character at 0x80 or above.
            if (ch <= ' ')
                return false;
            if (0x80 <= ch)
                return false;
        }

        return true;
    }

    /*********************************************************************
     * Test if string is a valid phone number.
     */
    
    public static boolean okPhone(String s) {
    	// Both a string with no digits, such as "", which counts 0, and a string with a disallowed
    	// character, which counts -1, fail this check.
    	return okPhoneDigits(s) > 0;
    }
    
    /*********************************************************************
     * Count the digits before any extension marker; -1 if the string holds
     * a character not allowed in a phone number.
     */
    public static int okPhoneDigits(String s)
    {
        int n = s.length();
        int digits = 0;
        boolean at_extension = false;

        for (int i = 0; i < n; ++i)
        {
            switch (s.charAt(i))
            {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // Digits after an 'x' or 'X' are still allowed but not counted, so "555-1234 x12"
                // counts 7.
                if (!at_extension)
                    ++digits;
                break;

            case ' ':
            case '-':
            case '(':
            case ')':
                continue;
            case 'x':
            case 'X':
                at_extension = true;
                break;

            default:
                return -1;
            }
        }

        return digits;
    }

    /*********************************************************************
     * Test if the string represents a valid US SSN.
     */
    public static boolean okSSN(String ssn)
    {
        int nDigits = 0;
        int n = ssn.length();
        for (int i = 0; i < n; ++i)
        {
            switch (ssn.charAt(i))
            {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                ++nDigits;
                break;

            case '-':
            case ' ':
                continue;

            default:
                return false;
            }
        }

        // Dashes and spaces may appear anywhere, so "123-45-6789" and "123456789" both pass.
        if (nDigits != 9)
            return false;

        return true;
    }

}
