// Character mapping through static sorted char->char tables.
// Pure-static so callers can hit it without an instance.
public final class CharMapper {

    // Binary search for `c` in a (sorted) 2D char table indexed by
    // [row][jdx]. Returns the row index of a match, or -1.
    private static int binarySearch(char[][] ca, int i, int j, int jdx, char c) {
        // Rows must be sorted ascending on column jdx; a c outside the first and last keys is
        // rejected without searching.
        if(c < ca[i][jdx] || c > ca[j][jdx]) return -1;
        if(j <= i)
        {
            if(ca[i][jdx] == c) return i;
            return -1;
        }
        // With two rows left, k would equal i and recursing on (k, j) would not shrink the range,
        // so both rows are tested here.
        if(j == i + 1)
        {
            if(ca[i][jdx] == c) return i;
            if(ca[j][jdx] == c) return j;
            return -1;
        }
        // Both halves keep k as an end; the range still shrinks because j is greater than i + 1
        // here.
        int k = (i + j) / 2;
        if(c == ca[k][jdx])
            return k;
        if(c < ca[k][jdx])
            return binarySearch(ca, i, k, jdx, c);
        else
            return binarySearch(ca, k, j, jdx, c);
    }

    // Map a single character through one pair of tables.
    // `tableSet == 0` uses CharVariantTable/CharPairTable, any other
    // value ChineseCharVariantTable/CharPairTable2. Returns the
    // input unchanged when no mapping applies.
    public static final char mapChar(char c, int tableSet) {
        int idx;
        if (tableSet == 0)
        {
            // The variant table is tried before the pair table, so its entry wins; upper bounds
            // are inclusive last-row indices.
            if ((idx = binarySearch(CharVariantTable.charPairs, 0, CharVariantTable.pairCount - 1, 0, c)) >= 0)
                return CharVariantTable.charPairs[idx][1];
            if ((idx = binarySearch(CharPairTable.pairs, 0, CharPairTable.pairCount - 1, 0, c)) >= 0)
                return CharPairTable.pairs[idx][1];
        }
        else
        {
            if ((idx = binarySearch(ChineseCharVariantTable.charPairs, 0, ChineseCharVariantTable.pairCount - 1, 0, c)) >= 0)
                return ChineseCharVariantTable.charPairs[idx][1];
            if ((idx = binarySearch(CharPairTable2.charPairs, 0, CharPairTable2.pairCount - 1, 0, c)) >= 0)
                return CharPairTable2.charPairs[idx][1];
        }
        return c;
    }

}
