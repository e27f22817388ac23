/*
 * Checks CharMapper.mapChar against four pair tables. Set 0 uses the two simplified tables and set
 * 1 the two traditional ones. The test tries the first and last row of each table. It then checks
 * that characters found in no table come back unchanged under both sets.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The simplified (table set 0) and traditional (any other set) conversions, at both ends of each table. */
public class CharMapperTest {
    @Test
    public void firstAndLastRowsOfEveryTableConvert() {
        // In each row, column 0 is the input and column 1 the expected output.
        char[][][] simplified = {CharVariantTable.charPairs, CharPairTable.pairs};
        int[] simplifiedRows = {CharVariantTable.pairCount, CharPairTable.pairCount};
        char[][][] traditional = {ChineseCharVariantTable.charPairs, CharPairTable2.charPairs};
        int[] traditionalRows = {ChineseCharVariantTable.pairCount, CharPairTable2.pairCount};
        for (int t = 0; t < 2; t++) {
            // Rows 0 and pairCount - 1 are where a search over the table reaches its bounds.
            for (int row : new int[] {0, simplifiedRows[t] - 1}) {
                assertEquals(simplified[t][row][1], CharMapper.mapChar(simplified[t][row][0], 0));
            }
            for (int row : new int[] {0, traditionalRows[t] - 1}) {
                assertEquals(traditional[t][row][1], CharMapper.mapChar(traditional[t][row][0], 1));
            }
        }
        assertEquals('\u5367', CharMapper.mapChar('\u81e5', 0)); // 臥 -> 卧, the first pair row
    }

    @Test
    public void charactersOutsideTheTablesStay() {
        for (char c : new char[] {'a', '\u4e2d', '\uffff', '\0'}) { // a 中
            assertEquals(c, CharMapper.mapChar(c, 0));
            assertEquals(c, CharMapper.mapChar(c, 1));
        }
    }
}
