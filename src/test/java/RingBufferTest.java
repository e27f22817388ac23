import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ring of line starts once it is full and wraps around its array. */
public class RingBufferTest {
    private final RingBuffer ring = new RingBuffer();

    @Test
    public void fullRingDropsFromTheOtherEndAndSeeksAcrossTheWrap() {
        RingBuffer.init(4);
        for (int n = 10; n <= 40; n += 10) {
            ring.pushBack(n);
        }
        assertTrue(RingBuffer.seekBackward(25)); // the tail has wrapped to slot 0
        assertEquals(20, RingBuffer.peekCursor());
        assertTrue(RingBuffer.seekBackward(40)); // the newest value itself
        assertEquals(40, RingBuffer.peekCursor());

        RingBuffer.moveCursor(3);
        assertTrue(ring.pushBack(50)); // drops 10 from the head
        assertEquals(20, RingBuffer.peekFirst());
        assertEquals(50, RingBuffer.peekLast());
        assertEquals(50, RingBuffer.getAt(3));
        assertTrue(RingBuffer.seekBackward(25)); // walks back from slot 0 to the end of the array
        assertEquals(20, RingBuffer.peekCursor());
        assertEquals(0, RingBuffer.getOffset());
        assertFalse(RingBuffer.seekBackward(55));

        RingBuffer.moveCursor(3);
        assertFalse(ring.pushFront(15)); // it would drop 50, the entry under the cursor
        RingBuffer.moveCursor(2);
        assertTrue(ring.pushFront(15)); // drops 50 from the tail
        assertEquals(15, RingBuffer.peekFirst());
        assertEquals(40, RingBuffer.peekLast());
        assertEquals(40, RingBuffer.peekCursor());
        assertEquals(3, RingBuffer.getOffset());
        assertEquals(4, RingBuffer.size());
    }
}
