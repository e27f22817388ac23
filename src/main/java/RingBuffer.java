/**
 * Keeps a fixed-size circular queue of ints in static fields, so all calls share one buffer,
 * including the instance methods pushBack and pushFront. init must run first to allocate it. head
 * indexes the oldest value and tail the slot just past the newest, and every index wraps to 0 at
 * capacity. A cursor slot, set by moveCursor or seekBackward, is read by peekCursor and measured
 * from head by getOffset. When the buffer is full, pushBack evicts the oldest value and pushFront
 * the newest.
 */
public final class RingBuffer
{
    private static int[] buffer;
    private static int cursor;
    private static int capacity;
    /**
     * Holds 0 up to capacity; head equals tail both when empty and when full, so only this count
     * tells the two apart.
     */
    private static int count;
    private static int head;
    private static int tail;
    
    public static void init(final int size) {
        RingBuffer.buffer = new int[size];
        RingBuffer.capacity = RingBuffer.buffer.length;
        reset();
    }
    
    /**
     * Only the indices are cleared; the array keeps its old values, but with count 0, peekFirst,
     * peekLast and getAt return -1.
     */
    public static void reset() {
        RingBuffer.head = (RingBuffer.tail = (RingBuffer.count = (RingBuffer.cursor = 0)));
    }
    
    public static int getOffset() {
        int offset;
        // Example: capacity 8, head 6 and cursor 1 give 1 - 6 = -5, plus 8 = 3.
        if ((offset = RingBuffer.cursor - RingBuffer.head) < 0) {
            offset += RingBuffer.capacity;
        }
        return offset;
    }
    
    public static int peekCursor() {
        return RingBuffer.buffer[RingBuffer.cursor];
    }
    
    public static boolean moveCursor(final int n) {
        int x;
        // The inverse of getOffset: capacity 8, head 6 and n 3 give 9, wrapped to slot 1. Only one
        // wrap is applied, and n is not checked against count.
        if ((x = n + RingBuffer.head) >= RingBuffer.capacity) {
            x -= RingBuffer.capacity;
        }
        RingBuffer.cursor = x;
        return true;
    }
    
    // Walks back from the tail to the first stored value not greater than n and puts the cursor there.
    public static boolean seekBackward(final int n) {
        if (n > peekLast()) {
            return false;
        }
        int steps = 0;
        while (steps < RingBuffer.count) {
            int x;
            // The pre-increment makes the first slot examined tail - 1, the newest value. With
            // values 10, 20, 30 and n 25, the walk skips 30 and stops on 20.
            if ((x = RingBuffer.tail - ++steps) < 0) {
                x += RingBuffer.capacity;
            }
            if (n >= RingBuffer.buffer[x]) {
                RingBuffer.cursor = x;
                return true;
            }
        }
        return false;
    }
    
    public static int getAt(final int n) {
        // n is a logical index counted from head; any n at or past count yields -1.
        if (n >= RingBuffer.count) {
            return -1;
        }
        int x;
        if ((x = RingBuffer.head + n) >= RingBuffer.capacity) {
            x -= RingBuffer.capacity;
        }
        return RingBuffer.buffer[x];
    }
    
    public static int peekFirst() {
        if (RingBuffer.count <= 0) {
            return -1;
        }
        return RingBuffer.buffer[RingBuffer.head];
    }
    
    public static int peekLast() {
        if (RingBuffer.count <= 0) {
            return -1;
        }
        int x;
        // When tail is 0, the newest value sits in the last array slot.
        if ((x = RingBuffer.tail - 1) < 0) {
            x = RingBuffer.capacity - 1;
        }
        return RingBuffer.buffer[x];
    }
    
    public final boolean pushBack(final int n) {
        if (RingBuffer.count == RingBuffer.capacity) {
            if (RingBuffer.cursor == RingBuffer.tail + 1) {
                return false;
            }
            // When full, head equals tail, so advancing head frees the slot the write below fills.
            // With capacity 4 and head = tail = 2, this ends with head 3, tail 3 and count 4.
            int remaining = 1;
            // Runs at most once, because remaining starts at 1.
            while (RingBuffer.count > 0 && remaining > 0) {
                ++RingBuffer.head;
                --remaining;
                if (RingBuffer.head >= RingBuffer.capacity) {
                    RingBuffer.head = 0;
                }
                --RingBuffer.count;
            }
        }
        RingBuffer.buffer[RingBuffer.tail++] = n;
        if (RingBuffer.tail >= RingBuffer.capacity) {
            RingBuffer.tail = 0;
        }
        ++RingBuffer.count;
        return true;
    }
    
    public final boolean pushFront(final int n) {
        if (RingBuffer.count == RingBuffer.capacity) {
            if (RingBuffer.cursor == RingBuffer.head - 1) {
                return false;
            }
            // Drops the newest value so that head can step back into a free slot.
            discardLast(1);
        }
        --RingBuffer.head;
        if (RingBuffer.head < 0) {
            RingBuffer.head = RingBuffer.capacity - 1;
        }
        RingBuffer.buffer[RingBuffer.head] = n;
        ++RingBuffer.count;
        return true;
    }
    
    public static int discardLast(final int n) {
        int dropped = 0;
        int remaining = n;
        // Stops early once empty and returns how many values went: count 2 with n 5 returns 2. The
        // cursor is left where it was.
        while (RingBuffer.count > 0 && remaining > 0) {
            ++dropped;
            --RingBuffer.tail;
            --remaining;
            if (RingBuffer.tail < 0) {
                RingBuffer.tail = RingBuffer.capacity - 1;
            }
            --RingBuffer.count;
        }
        return dropped;
    }
    
    public static int size() {
        return RingBuffer.count;
    }
}
