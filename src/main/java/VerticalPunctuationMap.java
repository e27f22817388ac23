/**
 * Looks up three small properties of a character code by scanning a table of 86 rows, each keyed
 * by the code in column 0. getSpacing returns column 1, getOrientation column 2 and
 * getVerticalForm column 3. All three use the same linear search and differ only in the column
 * read and in what a miss returns. A miss gives -1 from getSpacing and getOrientation, a value no
 * row stores, while getVerticalForm returns its input unchanged. The table is filled once in the
 * static initializer, and nothing in the class writes to it afterwards.
 */
public final class VerticalPunctuationMap
{
    // Each entry: code point, then the values returned by getSpacing, getOrientation and getVerticalForm.
    private static int[][] entries;
    
    static {
        (VerticalPunctuationMap.entries = new int[86][])[0] = new int[] { 33, 0, 1, 2 };
        // Column 2 holds 3 only in this row; every other row stores 0 to 2 in columns 1 and 2.
        VerticalPunctuationMap.entries[1] = new int[] { 34, 0, 3, 2 };
        // Keys ascend with no repeats, though the scans don't depend on order. Each scan returns
        // on the first match, so a repeated key would be hidden by its earlier row.
        VerticalPunctuationMap.entries[2] = new int[] { 40, 0, 0, 2 };
        VerticalPunctuationMap.entries[3] = new int[] { 41, 0, 1, 2 };
        VerticalPunctuationMap.entries[4] = new int[] { 44, 0, 1, 2 };
        VerticalPunctuationMap.entries[5] = new int[] { 46, 0, 1, 2 };
        VerticalPunctuationMap.entries[6] = new int[] { 60, 0, 0, 2 };
        VerticalPunctuationMap.entries[7] = new int[] { 62, 0, 1, 2 };
        VerticalPunctuationMap.entries[8] = new int[] { 63, 0, 1, 2 };
        VerticalPunctuationMap.entries[9] = new int[] { 91, 0, 0, 2 };
        VerticalPunctuationMap.entries[10] = new int[] { 93, 0, 1, 2 };
        VerticalPunctuationMap.entries[11] = new int[] { 123, 0, 0, 2 };
        VerticalPunctuationMap.entries[12] = new int[] { 125, 0, 1, 2 };
        // Column 3 need not lead back to the key: getVerticalForm(8211) gives 65372, and that row
        // gives 8212, not 8211.
        VerticalPunctuationMap.entries[13] = new int[] { 8211, 0, 2, 65372 };
        VerticalPunctuationMap.entries[14] = new int[] { 8212, 0, 2, 65372 };
        // Some rows store 0, 1 or 2 in column 3, and getVerticalForm returns that stored number
        // rather than the input; here 8214 yields 0.
        VerticalPunctuationMap.entries[15] = new int[] { 8214, 2, 2, 0 };
        VerticalPunctuationMap.entries[16] = new int[] { 8216, 0, 0, 65089 };
        VerticalPunctuationMap.entries[17] = new int[] { 8217, 0, 1, 65090 };
        VerticalPunctuationMap.entries[18] = new int[] { 8220, 0, 0, 65089 };
        VerticalPunctuationMap.entries[19] = new int[] { 8221, 0, 1, 65090 };
        VerticalPunctuationMap.entries[20] = new int[] { 8229, 0, 2, 2 };
        VerticalPunctuationMap.entries[21] = new int[] { 8230, 0, 2, 2 };
        VerticalPunctuationMap.entries[22] = new int[] { 8242, 2, 0, 0 };
        VerticalPunctuationMap.entries[23] = new int[] { 8245, 2, 2, 0 };
        VerticalPunctuationMap.entries[24] = new int[] { 12289, 0, 1, 1 };
        VerticalPunctuationMap.entries[25] = new int[] { 12290, 0, 1, 1 };
        // Some rows form pairs: 12296 gives 65087, and the 65087 row maps back to 12296, so
        // applying getVerticalForm twice returns the start for such pairs.
        VerticalPunctuationMap.entries[26] = new int[] { 12296, 0, 0, 65087 };
        VerticalPunctuationMap.entries[27] = new int[] { 12297, 0, 1, 65088 };
        VerticalPunctuationMap.entries[28] = new int[] { 12298, 0, 0, 65085 };
        VerticalPunctuationMap.entries[29] = new int[] { 12299, 0, 1, 65086 };
        VerticalPunctuationMap.entries[30] = new int[] { 12300, 0, 0, 65089 };
        VerticalPunctuationMap.entries[31] = new int[] { 12301, 0, 1, 65090 };
        VerticalPunctuationMap.entries[32] = new int[] { 12302, 0, 0, 65091 };
        VerticalPunctuationMap.entries[33] = new int[] { 12303, 0, 1, 65092 };
        VerticalPunctuationMap.entries[34] = new int[] { 12304, 0, 0, 65083 };
        VerticalPunctuationMap.entries[35] = new int[] { 12305, 0, 1, 65084 };
        VerticalPunctuationMap.entries[36] = new int[] { 12308, 0, 0, 65077 };
        VerticalPunctuationMap.entries[37] = new int[] { 12309, 0, 1, 65078 };
        VerticalPunctuationMap.entries[38] = new int[] { 12317, 0, 0, 65091 };
        VerticalPunctuationMap.entries[39] = new int[] { 12318, 0, 1, 65092 };
        VerticalPunctuationMap.entries[40] = new int[] { 65072, 2, 2, 0 };
        VerticalPunctuationMap.entries[41] = new int[] { 65073, 0, 2, 8212 };
        VerticalPunctuationMap.entries[42] = new int[] { 65075, 1, 2, 2 };
        VerticalPunctuationMap.entries[43] = new int[] { 65076, 1, 2, 65103 };
        VerticalPunctuationMap.entries[44] = new int[] { 65077, 1, 0, 65288 };
        VerticalPunctuationMap.entries[45] = new int[] { 65078, 1, 1, 65289 };
        VerticalPunctuationMap.entries[46] = new int[] { 65079, 1, 0, 12304 };
        VerticalPunctuationMap.entries[47] = new int[] { 65080, 1, 1, 12305 };
        VerticalPunctuationMap.entries[48] = new int[] { 65081, 1, 0, 65339 };
        VerticalPunctuationMap.entries[49] = new int[] { 65082, 1, 1, 65341 };
        VerticalPunctuationMap.entries[50] = new int[] { 65083, 1, 0, 12304 };
        VerticalPunctuationMap.entries[51] = new int[] { 65084, 1, 1, 12305 };
        VerticalPunctuationMap.entries[52] = new int[] { 65085, 1, 0, 12298 };
        VerticalPunctuationMap.entries[53] = new int[] { 65086, 1, 1, 12299 };
        VerticalPunctuationMap.entries[54] = new int[] { 65087, 1, 0, 12296 };
        VerticalPunctuationMap.entries[55] = new int[] { 65088, 1, 1, 12297 };
        VerticalPunctuationMap.entries[56] = new int[] { 65089, 1, 0, 12300 };
        VerticalPunctuationMap.entries[57] = new int[] { 65090, 1, 1, 12301 };
        VerticalPunctuationMap.entries[58] = new int[] { 65091, 1, 0, 12302 };
        VerticalPunctuationMap.entries[59] = new int[] { 65092, 1, 1, 12303 };
        VerticalPunctuationMap.entries[60] = new int[] { 65103, 0, 2, 65076 };
        // Not every chain closes: 65104 gives 65292, and the 65292 row stores 1 in column 3.
        VerticalPunctuationMap.entries[61] = new int[] { 65104, 1, 1, 65292 };
        VerticalPunctuationMap.entries[62] = new int[] { 65105, 1, 1, 12289 };
        VerticalPunctuationMap.entries[63] = new int[] { 65106, 2, 2, 65307 };
        VerticalPunctuationMap.entries[64] = new int[] { 65108, 1, 1, 0 };
        VerticalPunctuationMap.entries[65] = new int[] { 65109, 1, 1, 65306 };
        VerticalPunctuationMap.entries[66] = new int[] { 65110, 1, 1, 65311 };
        VerticalPunctuationMap.entries[67] = new int[] { 65111, 1, 1, 65281 };
        VerticalPunctuationMap.entries[68] = new int[] { 65113, 0, 0, 65077 };
        VerticalPunctuationMap.entries[69] = new int[] { 65114, 0, 1, 65078 };
        VerticalPunctuationMap.entries[70] = new int[] { 65115, 0, 0, 65077 };
        VerticalPunctuationMap.entries[71] = new int[] { 65116, 0, 1, 65078 };
        VerticalPunctuationMap.entries[72] = new int[] { 65117, 0, 0, 65077 };
        VerticalPunctuationMap.entries[73] = new int[] { 65118, 0, 1, 65078 };
        VerticalPunctuationMap.entries[74] = new int[] { 65281, 0, 1, 65111 };
        VerticalPunctuationMap.entries[75] = new int[] { 65288, 0, 0, 65077 };
        VerticalPunctuationMap.entries[76] = new int[] { 65289, 0, 1, 65078 };
        VerticalPunctuationMap.entries[77] = new int[] { 65292, 0, 1, 1 };
        VerticalPunctuationMap.entries[78] = new int[] { 65294, 2, 1, 1 };
        VerticalPunctuationMap.entries[79] = new int[] { 65306, 0, 1, 1 };
        VerticalPunctuationMap.entries[80] = new int[] { 65307, 0, 1, 1 };
        VerticalPunctuationMap.entries[81] = new int[] { 65311, 0, 1, 1 };
        VerticalPunctuationMap.entries[82] = new int[] { 65339, 0, 0, 65081 };
        VerticalPunctuationMap.entries[83] = new int[] { 65341, 0, 1, 65082 };
        VerticalPunctuationMap.entries[84] = new int[] { 65372, 0, 2, 8212 };
        // Last row; the scan bound of 86 in each method must grow with the array if a row is
        // added.
        VerticalPunctuationMap.entries[85] = new int[] { 65374, 2, 2, 0 };
    }
    
    /**
     * A miss walks all 86 rows. The bound is a literal that matches the array size set in the
     * static block, not entries.length.
     */
    public static int getOrientation(final int n) {
        for (int i = 0; i < 86; ++i) {
            if (n == VerticalPunctuationMap.entries[i][0]) {
                return VerticalPunctuationMap.entries[i][2];
            }
        }
        // Column 2 stores only 0 to 3, so -1 lets callers tell a miss from a found row.
        return -1;
    }
    
    public static int getSpacing(final int n) {
        for (int i = 0; i < 86; ++i) {
            if (n == VerticalPunctuationMap.entries[i][0]) {
                return VerticalPunctuationMap.entries[i][1];
            }
        }
        // Column 1 stores only 0 to 2, so -1 marks a code with no row.
        return -1;
    }
    
    public static int getVerticalForm(final int n) {
        for (int i = 0; i < 86; ++i) {
            if (n == VerticalPunctuationMap.entries[i][0]) {
                return VerticalPunctuationMap.entries[i][3];
            }
        }
        // No row maps a code to itself, so a result equal to n means nothing matched; for example,
        // 65 has no row and comes back as 65.
        return n;
    }
}
