import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

// MIDP RecordStore wrapper. Holds the persistent settings and
// exposes a load()/save() pair so callers don't need to know about
// byte-array framing.
public final class RecordSettings {
    static int language = 0;
    static int fontSize = 0;
    static int lineSpacing = 1;
    static int background = 1;
    static int lastPosition = -1;

    /**
     * Set once a record has been read or created; later load() calls then only reopen the store
     * and return.
     */
    private static boolean loaded = false;

    /**
     * openStore() does nothing once this is true; it stays false when the store is not found,
     * leaving store unassigned.
     */
    private static boolean storeOpen = false;
    private static int recordId = -1;
    private static RecordStore store = null;

    // The record is the five settings written as ints in a fixed order.
    private static byte[] serialize() {
        try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(language);
        out.writeInt(fontSize);
        out.writeInt(lineSpacing);
        out.writeInt(background);
        out.writeInt(lastPosition);
        bytes.close();
        out.close();
        return bytes.toByteArray();
        } catch (Throwable thrown) {
            throw RecordSettings.<RuntimeException>rethrow(thrown);
        }
    }

    private static void openStore()
    {
        if(storeOpen)
            return;
        try
        {
            store = RecordStore.openRecordStore("eReadDB", true);
            storeOpen = true;
        }
        catch(RecordStoreNotFoundException e)
        {
            e.printStackTrace();
            return;
        }
        catch(RecordStoreException e)
        {
            throw RecordSettings.<RuntimeException>rethrow(e);
        }
    }

    public static void load() throws RecordStoreException, IOException {
        try {
        openStore();

        if(loaded)
            return;

        // Pick the first font whose CJK glyph is wide enough for the
        // screen: small, then medium, then large.
        int fontIdx = 0;

        // Example: a screen under 240 pixels wide needs a glyph at least 12 pixels wide, a wider
        // one at least 18; large is used without measuring.
        ReaderCanvas.menuFont = ReaderCanvas.fontSmall;
        int chw = ReaderCanvas.fontSmall.charWidth('\u4E2D');
        if ((chw < 12 && ReaderCanvas.screenWidth < 240)
                || (chw < 18 && ReaderCanvas.screenWidth >= 240)) {
            fontIdx = 1;
            ReaderCanvas.menuFont = ReaderCanvas.fontMedium;
            chw = ReaderCanvas.fontMedium.charWidth('\u4E2D');
            if ((chw < 12 && ReaderCanvas.screenWidth < 240)
                    || (chw < 18 && ReaderCanvas.screenWidth >= 240)) {
                fontIdx = 2;
                ReaderCanvas.menuFont = ReaderCanvas.fontLarge;
            }
        }
        // First run: create the record, then remember the chosen slot.
        if(store.getNumRecords() == 0)
        {
            // The record is written before fontSize is set to fontIdx, so the stored copy keeps
            // the value fontSize had before this call.
            ReaderCanvas.getInstance().loadLanguage();
            byte record[] = serialize();
            // recordId is kept so save() can overwrite this record in place.
            recordId = store.addRecord(record, 0, record.length);
            fontSize = fontIdx;
            loaded = true;
            return;
        }
        RecordEnumeration records = null;
        // Only the first enumerated record is read; the loop returns after one pass.
        for(records = store.enumerateRecords(null, null, false); records.hasNextElement();)
        {
            byte record[] = records.nextRecord();
            // nextRecord() advanced the enumeration; reset() moves back so nextRecordId() gives
            // the id of the record just read.
            records.reset();
            recordId = records.nextRecordId();
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            language = in.readInt();
            fontSize = in.readInt();
            lineSpacing = in.readInt();
            background = in.readInt();
            lastPosition = in.readInt();
            bytes.close();
            in.close();
            records.destroy();
            loaded = true;
            return;
        }

        } catch (Throwable thrown) {
            throw RecordSettings.<RuntimeException>rethrow(thrown);
        }
    }

    public static void save() throws RecordStoreException, IOException
    {
        try {
        openStore();
        byte record[] = serialize();
        // Relies on recordId set by load(); the record is overwritten in place, never added.
        store.setRecord(recordId, record, 0, record.length);
        } catch (Throwable thrown) {
            throw RecordSettings.<RuntimeException>rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
