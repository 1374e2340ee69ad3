package norterex;

/**
 * This class defines a collection of functions for case folding character strings.  It does an
 * approximate job that just involves raw, context-free conversion of the individual UTF-16 code
 * units in a string.  This is a fast way to give all case variants of a string one common form;
 * but it is only a poor approximation to correct Unicode case folding, especially with regard to
 * non-ASCII characters.
 */
public class CaseFold
{
    /**
     * A simple table for converting individual UTF-16 characters represented as Java chars to their
     * equivalent lower-case forms as Java chars.  This table is initialized by consulting
     * {@code Character.toLowerCase(c)} for every Java character code unit value up to and
     * including {@code '\uffff'}.
     */
    private static final char[] lowerCaseTable;
    static {
        // Fill in a lookup table for lower-case character conversions.
        lowerCaseTable = new char[65536];
        // Each entry holds a single char result, so multi-char mappings such as sharp-s to "ss"
        // cannot occur here.
        for (int c = 0; c <= 0xFFFF; c++) {
            lowerCaseTable[c] = Character.toLowerCase((char) c);
        }
    }

    /**
     * Returns the given `String`, but with all its characters converted to lower case.  This
     * method purely examines the individual UTF-16 code units within the string, converting
     * upper case to lower case.  Complex conversions such as rendering the letter sharp-s using a
     * two-letter "ss" sequence are ignored.  The result will be a string with the same number of
     * characters as the original.  No context-dependent conversions take place.
     *
     * @param s  A {@code String} of any arbitrary value.
     * @return  A new {@code String} object with the same length as the original, but in
     *   which all characters are converted to lower case.  This method never returns the original
     *   `String` even if every character is already in lower case.
     */
    public static String lowerCase(String s) {
        //
        // (1) Convert the String to a modifiable array of char values by calling String.toCharArray.
        //     This creates an entirely new array of char values.
        // (2) Convert this array of char values to lower case using our lookup table.
        // (3) Create a new String instance from the modified array.
        // (4) Return the new String.
        //
        char[] cs = s.toCharArray();
        // A char is always in 0..65535, so it can index the 65536-entry table directly.
        for (int i = 0; i < cs.length; i++) {
            cs[i] = lowerCaseTable[cs[i]];
        }
        // The array is private to this call, so the new String always has the input's length and
        // is a distinct object.
        return new String(cs);
    }

    /**
     * Compares two strings lexicographically, ignoring differences in case.  Only individual
     * UTF-16 code units are looked at, with a simple "case folding" applied to each.  So a letter
     * sharp-s in the input will only be treated as a sharp-s, not expanded to the 2-letter sequence
     * {@code 'ss'}.
     * <pre>
     *   compareIgnoreCase ( s1, s2)
     *     return lowerCase ( s1) .compareTo ( lowerCase ( s2))
     * </pre>
     *
     * @param s1  The first string for comparison.
     * @param s2  The second string for comparison.
     * @return  An integer result, whose value is negative, zero or positive, depending on whether
     *   {@code s1 < s2}, {@code s1 == s2} or {@code s1 > s2}.
     */
    public static int compareIgnoreCase(String s1, String s2)
    {
        // Only the shared prefix is compared unit by unit. For example, "ab" and "ABC" fold equal
        // over two units and are then ordered by length.
        int len = Math.min(s1.length(), s2.length());
        for (int i = 0; i < len; i++)
        {
            char c1 = lowerCaseTable[s1.charAt(i)];
            char c2 = lowerCaseTable[s2.charAt(i)];
            if (c1 != c2)
            {
                int unequal = Character.compare(c1, c2);
                if (unequal < 0) {
                    return unequal;
                }
                if (unequal > 0) {
                    return unequal;
                }
            }
        }
        // Reached only when the shared prefix folds equal. The shorter string sorts first, and
        // equal lengths give zero.
        return Integer.compare(s1.length(), s2.length());
    }
}
