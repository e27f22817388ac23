/*
 * Pages a UTF-16LE text resource for display, or reads the picture count from a picture resource,
 * holding only a few kilobytes of the text at a time. open reads the header and picks the mode.
 * seekPosition then loads a window of two chunkSize chunks into the two halves of buffer, finds a
 * line start, and lets paginateLine split the text into display lines by font width, storing their
 * byte offsets in RingBuffer. moveBy, readLine and getLineText work from that ring, sliding the
 * window forward or back by loading a chunk into the freed half. Nearly all state is static and
 * shared, so open must run before seekPosition, and seekPosition before the others.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

public final class PagedTextReader {
    /**
     * Open resource stream. loadChunk reads it forward and replaces it with a fresh one to go
     * back.
     */
    private static InputStream stream = null;
    private static boolean loaded = false;
    /**
     * Byte offset just past the header's zero terminator, where the text begins. It is even, since
     * the header is read in two-byte units.
     */
    private static int contentStart;
    /**
     * Text length in bytes as given by the header. contentStart + contentLength is the end offset,
     * recorded as the last line start.
     */
    private static int contentLength;
    /**
     * Set on the first seekPosition, which also initializes the ring; getCurrentOffset and
     * seekPosition test it to know the ring exists.
     */
    private RingBuffer lines = null;

    /**
     * Byte offset the stream has reached, counted from the start of the resource including the
     * header. It lets loadChunk skip forward instead of reopening.
     */
    private static int streamPos = 0;

    /**
     * Set by open in picture mode; bounds setPicIndex.
     */
    public int picCount;
    private static int picIndex = 0;
    /**
     * Measures characters in paginateLine. It is needed before any character other than tab,
     * space, U+3000, U+FEFF or a control code is laid out.
     */
    private static Font font = null;
    private static int charSpacing = 18;
    /**
     * Widest a line may be, in the units font.charWidth returns, before paginateLine breaks it.
     */
    private static int lineWidth = 240;
    private static int lineHeight = 320;
    private static int lineCount;
    /**
     * -1 before open, 1 after opening text, 2 after opening pictures.
     */
    private static int mode = -1;
    /**
     * Bytes per chunk, a multiple of 16, so the 16-byte block reads of loadChunk fill a whole
     * chunk exactly.
     */
    private static int chunkSize = 1024;
    /**
     * Two chunkSize halves; half id starts at id * chunkSize. Readers wrap from the end of half 1
     * to the start of half 0, and the slides keep slot 1's half right after slot 0's half in that
     * circular order.
     */
    private static byte[] buffer;
    /**
     * Per window slot, which half of buffer holds the chunk: slot 0 is the earlier chunk, slot 1
     * the later. -1 means nothing is loaded.
     */
    private static int[] chunkIds = new int[]{-1, -1};
    /**
     * Stream byte offset where each slot's chunk begins. A byte offset x in slot s sits at buffer
     * index chunkIds[s] * chunkSize + x - chunkOffsets[s].
     */
    private static int[] chunkOffsets = new int[2];
    /**
     * Capacity passed to RingBuffer.init on the first seek.
     */
    private static int ringCapacity = 200;

    private static PagedTextReader instance = null;
    /**
     * Resource path chosen by open; loadChunk reopens it to go back.
     */
    private String path = null;

    /**
     * Lazily creates the shared instance. Most state is static anyway, so only path, lines and
     * picCount belong to an instance.
     */
    public static PagedTextReader getInstance() {
        if (instance == null) {
            instance = new PagedTextReader();
        }

        return instance;
    }

    /**
     * In text mode, returns the stream offset of the ring's cursor line (0 before any seek); in
     * picture mode, the picture index; otherwise -1.
     */
    public final int getCurrentOffset() {
        if (mode == 1) {
            if (this.lines == null) {
                return 0;
            }
            return RingBuffer.peekCursor();
        } else if (mode == 2) {
            return picIndex;
        } else {
            return -1;
        }
    }

    public final int getScrollPercent() {
        // Rounds to the nearest percent by doubling, adding one and halving. Example: with
        // contentLength 1000, a cursor 333 bytes in gives 66, then 67 / 2 = 33; 335 bytes in gives
        // 67, then 68 / 2 = 34.
        return ((((RingBuffer.peekCursor() - contentStart) * 200 / contentLength) + 1) / 2);
    }

    public static void setFont(Font font) {
        PagedTextReader.font = font;
    }

    /**
     * Example: 5000 bytes are read as 2048, 2048 and 904. A read may return fewer bytes than asked
     * for, so bytesRead counts what each read returned; the end of the stream stops the skip.
     */
    private static void skipBytes(int total) throws IOException {
        byte[] buffer = new byte[2048];
        for (int bytesRead = 0, n = 0; bytesRead < total && n >= 0; bytesRead += n) {
            if (bytesRead + 2048 > total) {
                n = stream.read(buffer, 0, total - bytesRead);
            } else {
                n = stream.read(buffer, 0, 2048);
            }
        }
    }

    /**
     * Returns a copy of array that is growBy slots longer; the new slots hold zero, the default of
     * a new int array.
     */
    private static int[] growArray(int[] array, int growBy, int fillValue) {
        int newLength = array.length + growBy;
        int[] grown = new int[newLength];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    /**
     * Reads size bytes of text starting at stream offset offset into half id of buffer, and
     * records them as window slot slot. The request is clamped to the text: an offset before
     * contentStart moves up to it, and size is cut at the text end, so the recorded offset and the
     * returned length can differ from the arguments. Returns -1 without touching the slot tables
     * when size is negative, buffer is absent, or offset lies past the end.
     */
    private int loadChunk(int offset, int size, int id, int slot) {
        try {

            if (size < 0 || buffer == null) {
                return -1;
            }

            if (offset > contentStart + contentLength) {
                return -1;
            }

            if (offset < contentStart) {
                offset = contentStart;
            }

            if (size > contentStart + contentLength - offset) {
                size = contentStart + contentLength - offset;
            }

            // A forward move skips from the current position. A negative streamPos, as after a
            // header read that returned -1, takes the reopen path.
            if (offset >= streamPos && streamPos >= 0) {

                skipBytes(offset - streamPos);
            } else {
                // the stream cannot seek backwards, so reopen it
                stream.close();
                stream = getClass().getResourceAsStream(path);
                // A fresh stream is at byte 0 of the resource, so the skip counts the header too.
                // Example: contentStart 10 with streamPos 30 after open reopens and skips 10.
                skipBytes(offset);
            }
            streamPos = offset;
            byte[] buf = new byte[16];

            // Every chunk starts at the start of its slot, where the readers look for it. Example:
            // size 1000 rounds up to 1008, so in id 0 it fills bytes 0 to 1007.
            int bufferOffset = id * chunkSize;

            // The loop count is size rounded up to 16-byte blocks; chunkSize 1024 gives 64 blocks.
            for (int i = 0; i < size / 16 + (size % 16 > 0 ? 1 : 0); i++) {
                int bytesRead = stream.read(buf, 0, 16);
                // streamPos follows the byte count the read returned, so later skips start from
                // where the stream really is.
                streamPos += bytesRead;

                for (int k = 0; k < 16; k++) {
                    buffer[bufferOffset + (i << 4) + k] = buf[k];
                }
            }

            // A short chunk gets a zero code unit as end marker right after the data. Pagination
            // and readLine stop on that zero.
            if (size < chunkSize) {
                buffer[bufferOffset + size] = (byte) 0;
                buffer[bufferOffset + size + 1] = (byte) 0;
            }

            // Only a successful load updates the slot tables. Callers that swap the tables before
            // the call rely on this to name the new chunk.
            chunkIds[slot] = id;
            chunkOffsets[slot] = offset;

            return size;
        } catch (Throwable e) {
            // Rethrows any failure, such as an IOException from the stream, without loadChunk
            // declaring it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Accepts indices 0 to picCount - 1 only; any other index leaves picIndex unchanged and
     * returns false.
     */
    public final boolean setPicIndex(int index) {
        if (index < 0 || index >= picCount) {
            return false;
        }
        picIndex = index;
        return true;
    }

    /**
     * Rebuilds the window and ring around a target and returns the ring offset of the line holding
     * it, or -1. With byPercent the target is position percent of the text, clamped to 0 to 100;
     * otherwise position is a byte offset, raised to contentStart if lower.
     */
    public final int seekPosition(int position, boolean byPercent) {

        int cursor;
        if (byPercent) {
            if (position < 0) {
                position = 0;
            } else if (position > 100) {
                position = 100;
            }

            // Aligns down to a 16-byte step from contentStart, which keeps the cursor on a
            // two-byte boundary. Example: contentLength 10000 at 25 percent gives 2500, 2500 / 16
            // = 156, so the cursor is contentStart + 2496.
            cursor = contentStart + (((position * contentLength / 100) / 16) << 4);
        } else {

            if (position < contentStart) {
                position = contentStart;
            }
            cursor = contentStart + (((position - contentStart) / 16) << 4);
        }

        if (this.lines == null) {
            this.lines = new RingBuffer();
            RingBuffer.init(ringCapacity);
        } else {
            RingBuffer.reset();
        }

        int firstChunkLen = 0;
        // A later cursor gets the chunk before it in slot 0, so the line holding the cursor can be
        // found by scanning back. loadChunk clamps an offset below contentStart, so that chunk may
        // start at contentStart and cover the cursor.
        if (cursor > contentStart) {
            firstChunkLen = loadChunk(cursor - chunkSize, chunkSize, 0, 0);
        } else {
            // At the very start there is no earlier chunk. With offset -1 and length 0 the next
            // load asks for offset -1, which loadChunk clamps to contentStart.
            chunkIds[0] = 0;
            chunkOffsets[0] = -1;
        }

        loadChunk(chunkOffsets[0] + firstChunkLen, chunkSize, 1, 1);

        boolean available = false;
        if (chunkIds[1] >= 0 && cursor >= contentStart) {
            if (cursor > contentStart) {
                if (chunkIds[0] >= 0) {
                    // Last code unit of slot 1's chunk. Pagination continues, sliding the window,
                    // until a line starts at or after it.
                    int limit = chunkOffsets[1] + chunkSize - 2;
                    int base = chunkIds[0] * chunkSize;
                    int scan = 0;
                    // find the first line break in the preceding chunk, stepping further back if it has none
                    while ((buffer[base + scan] != 13 || buffer[base + scan + 1] != 0)
                            && (buffer[base + scan] != 10 || buffer[base + scan + 1] != 0)
                            && chunkOffsets[0] != contentStart) {
                        // Steps one code unit at a time; a CR or LF is 13 or 10 followed by a zero
                        // high byte. At contentStart the scan stops, since the text start is
                        // itself a line start.
                        scan += 2;
                        // When the whole chunk holds no break, it moves to slot 1 and the chunk
                        // before it loads into the freed half.
                        if (scan >= chunkSize) {
                            int freedId = chunkIds[1];
                            chunkIds[1] = chunkIds[0];
                            chunkOffsets[1] = chunkOffsets[0];
                            loadChunk(chunkOffsets[1] - chunkSize, chunkSize, freedId, 0);
                            base = chunkIds[0] * chunkSize;
                            scan = 0;
                        }
                    }

                    if (chunkOffsets[0] == contentStart) {
                        // Pagination starts at the code unit after the found break, or at
                        // contentStart, and appends to the ring (direction 0).
                        paginateLine(chunkOffsets[0], limit, 0);
                    } else {
                        paginateLine(scan + 2 + chunkOffsets[0], limit, 0);
                    }
                    available = true;
                }
            } else {

                // At contentStart, endOffset -1 disables the end check, so only the window's text
                // is paginated, without sliding.
                paginateLine(chunkOffsets[1], -1, 0);
                available = true;
            }
        }

        if (!available) {
            System.out.println("initPage failed!");
            return -1;
        }

        int offset = cursor;

        // A by-offset seek looks up the exact requested offset, not the aligned cursor. 100
        // percent looks up the last code unit, so the last line is chosen.
        if (!byPercent) {
            offset = position;
        } else if (position == 100) {
            offset = contentStart + contentLength - 2;
        }

        if (!RingBuffer.seekBackward(offset)) {
            System.out.println("circleline set current line failed!");
            return -1;
        }

        return RingBuffer.getOffset();
    }

    /**
     * Returns a preview of at most 15 characters of the cursor line, or null when the cursor is at
     * the text end.
     */
    public final String getLineText(int reserved) {
        int start = RingBuffer.peekCursor();
        int slot = 0;
        if (start >= chunkOffsets[1]) {
            slot = 1;
        }

        if (start >= contentStart + contentLength) {
            return null;
        }

        StringBuffer buf = new StringBuffer("");
        boolean leading = true;
        // Buffer index of the cursor's code unit, mapped as described at chunkOffsets.
        int pos = chunkIds[slot] * chunkSize + start - chunkOffsets[slot];
        int count = 0;
        // collects up to 15 printable characters, skipping leading blanks
        while (count < 15) {
            byte low = buffer[pos++];
            byte high = buffer[pos++];
            // Past the end of half 1, reading wraps to half 0, which holds the following chunk
            // when slot 0 uses half 1.
            if (pos >= chunkSize << 1) {
                pos = 0;
            }

            char v = (char) (low & 0xff | high << 8 & 0xff00);
            // ASCII space counts as printable here. The blanks skipped are code units below space,
            // U+3000 and zero. After the first printable character, any blank ends the preview.
            if (v >= ' ' && v != '\r' && v != '\n' && v != '\u3000' && v != '\0') {
                leading = false;
                buf.append(v);
                ++count;
                continue;
            }

            if (!leading) {
                break;
            }
        }

        return buf.toString();
    }

    /**
     * Returns the line at ring offset offset, as UTF-16LE code units from its start up to the next
     * entry's start. Returns "" past the ring's end and null at the text end. The window is slid
     * first so both ends lie in the loaded chunks.
     */
    public final String readLine(int offset) throws IOException {
        if (offset >= RingBuffer.size()) {
            return "";
        }
        int start = RingBuffer.getAt(offset);

        // While the line starts before slot 0, slot 0's chunk moves to slot 1 and the chunk before
        // it loads into the freed half.
        while (start < chunkOffsets[0]) {

            int freedId = chunkIds[1];
            chunkIds[1] = chunkIds[0];
            chunkOffsets[1] = chunkOffsets[0];
            loadChunk(chunkOffsets[1] - chunkSize, chunkSize, freedId, 0);
        }

        int next = RingBuffer.getAt(offset + 1);

        // While the next line starts past slot 1's chunk, slot 1 moves to slot 0 and the following
        // chunk loads into the freed half.
        while (next >= chunkOffsets[1] + chunkSize) {

            int freedId = chunkIds[0];
            chunkIds[0] = chunkIds[1];
            chunkOffsets[0] = chunkOffsets[1];
            loadChunk(chunkOffsets[0] + chunkSize, chunkSize, freedId, 1);
        }

        int slot = 0;
        if (start >= chunkOffsets[1]) {
            slot = 1;
        }

        if (start >= contentStart + contentLength) {
            return null;
        }

        StringBuffer buf = new StringBuffer("");
        int pos = chunkIds[slot] * chunkSize + start - chunkOffsets[slot];

        // next - start is a byte count, two per character. Example: start 1000 and next 1040 yield
        // up to 20 characters, including any CR and LF ending the line; a zero end marker stops
        // early.
        for (int i = 0; i < next - start; i += 2) {
            byte low = buffer[pos++];
            byte high = buffer[pos++];
            if (pos >= chunkSize << 1) {
                pos = 0;
            }

            char c;
            if ((c = (char) (low & 0xff | (high << 8 & 0xff00))) == 0) {
                break;
            }

            buf.append(c);
        }

        return buf.toString();
    }

    /**
     * Splits text from startOffset into display lines and stores each line's start offset in the
     * ring. A line ends after a CR plus one more code unit, where the laid-out width would pass
     * lineWidth, or at the zero end marker. An endOffset above startOffset keeps loading later
     * chunks until a line starts at or past it; otherwise only the loaded window is read.
     * direction 1 prepends and any other value appends. Returns lineCount, 0 when no break was
     * found, or the index of a start the ring refused.
     */
    private int paginateLine(int startOffset, int endOffset, int direction) {
        lineCount = 0;
        int slot = 0;
        if (startOffset >= chunkOffsets[1]) {
            slot = 1;
        }

        int posInChunk = startOffset - chunkOffsets[slot];
        // The first entry is startOffset itself; later entries are the stream offsets of each
        // following line.
        int[] lineStarts = new int[100];
        lineStarts[lineCount++] = startOffset;

        int lineX = 0;
        // chars and widths hold the current line's characters; the bak copies are shifted when a
        // break carries trailing characters onto the next line.
        int[] chars = new int[200];
        int[] bakChars = new int[200];
        int[] widths = new int[200];
        int[] bakWidths = new int[200];
        int count = 0;

        outer:
        while (slot < 2) {
            int chunkBase = chunkIds[slot] * chunkSize;
            int idx = chunkBase + posInChunk;
            while (true) {
                if (idx >= chunkBase + chunkSize) {
                    posInChunk = 0;
                    // ran past the second chunk: slide the window forward while more lines are wanted
                    if (++slot == 2 && endOffset > startOffset && lineStarts[lineCount - 1] < endOffset) {
                        int freedId = chunkIds[0];
                        chunkIds[0] = chunkIds[1];
                        chunkOffsets[0] = chunkOffsets[1];
                        loadChunk(chunkOffsets[1] + chunkSize, chunkSize, freedId, 1);
                        slot = 1;
                    }
                    continue outer;
                }

                // Assembles a little-endian code unit from two bytes.
                int curChar = buffer[idx++] & 0xff | buffer[idx++] << 8 & 0xff00;
                if (curChar == 0) {
                    // Zero marks the text end. contentStart + contentLength is recorded as a final
                    // line start unless the last start is already there.
                    if (lineStarts[lineCount - 1] < contentStart + contentLength) {
                        if (lineCount >= lineStarts.length) {
                            lineStarts = growArray(lineStarts, 100, 0);
                        }
                        lineStarts[lineCount++] = contentStart + contentLength;
                    }
                    break outer;
                }

                // Stops once the last recorded start has reached endOffset.
                if (endOffset > startOffset && lineStarts[lineCount - 1] >= endOffset) {
                    break outer;
                }

                if (curChar == 13) {
                    if (lineCount >= lineStarts.length) {
                        lineStarts = growArray(lineStarts, 100, 0);
                    }
                    // The stream offset of a buffer position is chunkOffsets[slot] - chunkBase +
                    // idx; the added 2 starts the line one code unit after the CR, past the LF of
                    // a CRLF pair. Example: a chunk at 5000 in half 1 (base 1024) with idx 1100
                    // after the CR gives 5078.
                    lineStarts[lineCount++] = chunkOffsets[slot] - chunkBase + idx + 2;
                    lineX = 0;
                    count = 0;
                    continue;
                }

                int charWidth;
                // Example with charSpacing 18: tab 36, space 9, U+3000 18, U+FEFF and control
                // codes 0. Other characters use the font, so setFont must be called first.
                if (curChar == 9) {
                    charWidth = charSpacing << 1;
                } else if (curChar >= 32 && curChar != 65279) {
                    if (curChar == 32) {
                        charWidth = charSpacing / 2;
                    } else if (curChar == 12288) {
                        charWidth = charSpacing;
                    } else {
                        charWidth = font.charWidth((char) curChar);
                    }
                } else {
                    charWidth = 0;
                }

                chars[count] = curChar;
                bakChars[count] = curChar;
                widths[count] = charWidth;
                bakWidths[count] = charWidth;

                // On overflow, count moves back over characters whose VerticalPunctuationMap
                // orientation is 0 and stops after the nearest character with another orientation.
                // The characters from there on start the next line.
                if ((lineX += charWidth) > lineWidth) {
                    int lastIndex = count;
                    // step back to a break point
                    while (VerticalPunctuationMap.getOrientation(chars[count - 1]) == 0 && --count > 0) {
                    }

                    if (lineCount >= lineStarts.length) {
                        lineStarts = growArray(lineStarts, 100, 0);
                    }

                    // With a break point, lineX restarts at the carried characters' widths, and
                    // count becomes their number less one, since the step at the end of the loop
                    // adds it back. With none, the overflowing character alone starts the next
                    // line.
                    if (count > 0) {
                        lineX = 0;
                        for (int k = count; k <= lastIndex; k++) {
                            lineX += bakWidths[k];
                            bakChars[k - count] = bakChars[k];
                        }
                        count = lastIndex - count;
                    } else {
                        lineX = charWidth;
                        count = 0;
                    }

                    // idx is past the current character, so minus 2 reaches it and minus 2 * count
                    // reaches the first carried one.
                    lineStarts[lineCount++] = chunkOffsets[slot] - chunkBase + idx - (count << 1) - 2;

                    // For a break at the overflowing character, a second search looks further
                    // back. From an orientation-1 character it passes a run of orientation-1
                    // characters, then either a run of characters from 33 to 254 with orientation
                    // -1 or one other character, then a run of orientation 0; the line breaks
                    // after the first character that fits none.
                    if (count == 0) {
                        int k = lastIndex;
                        if (VerticalPunctuationMap.getOrientation(bakChars[k]) == 1) {
                            int state = 1;
                            while (state > 0 && --k > 0) {
                                if (VerticalPunctuationMap.getOrientation(bakChars[k]) == 1) {
                                    if (state == 1) {
                                        continue;
                                    }
                                } else if (VerticalPunctuationMap.getOrientation(bakChars[k]) == 0) {
                                    if (state == 2 || state == 4) {
                                        state = 3;
                                    }
                                    if (state == 3) {
                                        continue;
                                    }
                                } else if (bakChars[k] > 32 && bakChars[k] < 255
                                        && VerticalPunctuationMap.getOrientation(bakChars[k]) == -1) {
                                    if (state == 1) {
                                        state = 2;
                                    }
                                    if (state == 2) {
                                        continue;
                                    }
                                } else if (state == 1) {
                                    state = 4;
                                    continue;
                                }
                                break;
                            }

                            // k at 0 means the walk reached the line start without finding a
                            // break, so the break set above stays.
                            if (k > 0 && k != lastIndex) {
                                lineX = 0;
                                for (int m = k + 1; m <= lastIndex; m++) {
                                    lineX += bakWidths[m];
                                    bakChars[m - k - 1] = bakChars[m];
                                }
                                count = lastIndex - k;
                                // The new line starts at the character after k.
                                lineStarts[lineCount - 1] = chunkOffsets[slot] - chunkBase + idx - (count << 1);
                            }
                        } else if (bakChars[k] > 32 && bakChars[k] < 255
                                && VerticalPunctuationMap.getOrientation(bakChars[k]) == -1) {
                            // From a character between 33 and 254 with orientation -1, it passes a
                            // run of such characters and then a run of orientation 0.
                            int state = 2;
                            while (state > 0 && --k > 0) {
                                if (bakChars[k] > 32 && bakChars[k] < 255
                                        && VerticalPunctuationMap.getOrientation(bakChars[k]) == -1) {
                                    if (state == 2) {
                                        continue;
                                    }
                                } else if (VerticalPunctuationMap.getOrientation(bakChars[k]) == 0) {
                                    if (state == 2) {
                                        state = 1;
                                    }
                                    if (state == 1) {
                                        continue;
                                    }
                                }
                                break;
                            }

                            if (k > 0 && k != lastIndex) {
                                lineX = 0;
                                for (int m = k + 1; m <= lastIndex; m++) {
                                    lineX += bakWidths[m];
                                    bakChars[m - k - 1] = bakChars[m];
                                }
                                count = lastIndex - k;
                                lineStarts[lineCount - 1] = chunkOffsets[slot] - chunkBase + idx - (count << 1);
                            }
                        }
                    }
                }

                count++;
            }
        }

        // Only the start itself was recorded, so the ring is left untouched.
        if (lineCount <= 1) {
            return 0;
        }

        if (direction == 1) {
            // The last entry reached endOffset, the ring's first entry, so it is not pushed again.
            for (int i = lineCount - 2; i >= 0; i--) {
                if (!lines.pushFront(lineStarts[i])) {
                    return i;
                }
            }
        } else {
            // moveBy continues pagination from the ring's last entry, so that entry is dropped
            // here to avoid storing it twice.
            if (RingBuffer.size() > 0) {
                RingBuffer.discardLast(1);
            }
            for (int i = 0; i < lineCount; i++) {
                if (!lines.pushBack(lineStarts[i])) {
                    return i;
                }
            }
        }

        return lineCount;
    }

    /**
     * Takes effect only on later pagination; line starts already in the ring keep the old layout.
     */
    public static void setLayout(int charSpacing, int lineWidth, int lineHeight) {
        PagedTextReader.charSpacing = charSpacing;
        PagedTextReader.lineWidth = lineWidth;
        PagedTextReader.lineHeight = lineHeight;
    }

    /**
     * Opens the text resource if present, else the picture resource. Returns the new mode, or -1
     * when neither opens or the text header has no terminator. Both headers begin with a decimal
     * number in UTF-16LE code units, ended by a zero unit within the first 30 bytes.
     */
    public final int open() throws IOException {
        this.path = "/STK/content/txt";
        stream = getClass().getResourceAsStream(this.path);
        if (stream != null) {
            byte[] header = new byte[30];
            int bytesRead = stream.read(header, 0, 30);

            streamPos = bytesRead;

            StringBuffer buf = new StringBuffer("");
            contentStart = 0;
            int pos = 0;
            char v;
            // the header holds the content length as UTF-16LE digits, terminated by a zero char
            while (pos < bytesRead) {
                v = (char) (header[pos++] & 0xff | (header[pos++] << 8 & 0xff00));
                if (v == 0) {
                    // contentStart is the byte count through the terminator. Example: "1200" takes
                    // 8 bytes plus 2 for the zero, so contentStart is 10 and contentLength is
                    // 1200.
                    contentStart = pos;
                    break;
                }

                buf.append(v);
            }

            if (contentStart == 0) {
                stream.close();
                return -1;
            } else {
                contentLength = Integer.parseInt(buf.toString());
                // The two-half buffer is allocated once and kept across later text opens.
                if (buffer == null) {
                    buffer = new byte[chunkSize << 1];
                }

                mode = 1;
                return 1;
            }
        } else {
            this.path = "/STK/content/pic";
            if ((stream = getClass().getResourceAsStream(this.path)) != null) {

                // Picture mode releases the text buffer, so loadChunk returns -1 until a text open
                // allocates it again.
                if (buffer != null) {
                    buffer = null;
                }

                byte[] header = new byte[30];
                int bytesRead = stream.read(header, 0, 30);

                int pos = 0;
                StringBuffer buf = new StringBuffer("");
                char v;

                // Same header format as the text branch; the digits become picCount.
                while (pos < bytesRead && (v = (char) (header[pos++] & 0xff | (header[pos++] << 8 & 0xff00))) != 0) {
                    buf.append(v);
                }

                this.picCount = Integer.parseInt(buf.toString());
                mode = 2;
                return 2;
            } else {
                return -1;
            }
        }
    }

    /**
     * Moves the ring cursor n lines forward (direction 0) or back (any other value) and returns
     * the new ring offset. Returns -1 for a negative n or a forward move with no line left. A
     * forward move that lands within clampTo entries of the ring's end extends the ring first.
     */
    public final int moveBy(int n, int direction, int clampTo) {
        if (n < 0) {
            return -1;
        }
        int cursor;
        if (direction == 0) {
            if ((cursor = RingBuffer.getOffset() + n) >= RingBuffer.size() - clampTo) {
                int last;
                // When the ring already ends at the text end, no more lines exist, so the move
                // succeeds only if it stays before that final entry.
                if ((last = RingBuffer.peekLast()) >= contentStart + contentLength) {
                    if (cursor >= RingBuffer.size() - 1) {
                        return -1;
                    }

                    RingBuffer.moveCursor(cursor);
                    return cursor;
                }

                // When the target line lies in slot 1's chunk, the window slides forward so
                // pagination from the last entry has text after it.
                if (RingBuffer.getAt(cursor) >= chunkOffsets[1]) {
                    int freedId = chunkIds[0];
                    chunkIds[0] = chunkIds[1];
                    chunkOffsets[0] = chunkOffsets[1];
                    loadChunk(chunkOffsets[0] + chunkSize, chunkSize, freedId, 1);
                }

                // endOffset -1 paginates only what the window holds. The cursor is computed again
                // because the ring has changed.
                paginateLine(last, -1, 0);

                cursor = RingBuffer.getOffset() + n;
            }

            RingBuffer.moveCursor(cursor);
        } else {
            // Backward: earlier chunks are paginated into the front, each pass ending at the old
            // first entry, until the target lies past the ring's first entry or the ring starts at
            // contentStart; there the cursor stops at 0. So offset 0, which the reader takes as
            // the first page, is contentStart.
            if ((cursor = RingBuffer.getOffset() - n) <= 0) {
                // Stream offset of the current line, kept so seekBackward can find the same line
                // after earlier lines are prepended.
                int current = RingBuffer.peekCursor();

                while (cursor <= 0 && RingBuffer.peekFirst() != contentStart) {
                    int firstOffset = RingBuffer.peekFirst();
                    int freedId = chunkIds[1];
                    chunkIds[1] = chunkIds[0];
                    chunkOffsets[1] = chunkOffsets[0];
                    loadChunk(chunkOffsets[0] - chunkSize, chunkSize, freedId, 0);
                    int base = chunkIds[0] * chunkSize;
                    int scan = 0;

                    // Starts pagination at a line start: the first CR or LF in the newly loaded
                    // chunk, or contentStart.
                    while ((buffer[base + scan] != 13 || buffer[base + scan + 1] != 0)
                            && (buffer[base + scan] != 10 || buffer[base + scan + 1] != 0)
                            && chunkOffsets[0] != contentStart) {
                        scan += 2;
                        if (scan >= chunkSize) {
                            int nextFreedId = chunkIds[1];
                            chunkIds[1] = chunkIds[0];
                            chunkOffsets[1] = chunkOffsets[0];
                            loadChunk(chunkOffsets[0] - chunkSize, chunkSize, nextFreedId, 0);
                            base = chunkIds[0] * chunkSize;
                            scan = 0;
                        }
                    }

                    if (chunkOffsets[0] == contentStart) {
                        // firstOffset, the ring's old first entry, is the end, so the prepended
                        // starts run up to it.
                        paginateLine(chunkOffsets[0], firstOffset, 1);
                    } else {
                        paginateLine(scan + 2 + chunkOffsets[0], firstOffset, 1);
                    }

                    RingBuffer.seekBackward(current);

                    cursor = RingBuffer.getOffset() - n;
                }
                // When the ring reaches contentStart and the target is still before it, the cursor
                // stops at the first entry.
                if (cursor < 0) {
                    cursor = 0;
                }
            }

            RingBuffer.moveCursor(cursor);
        }

        return cursor;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so the unchecked cast passes any
        // Throwable through unchanged. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
