/*
 * Holds up to five bookmarks in static arrays, each a page number and a title, with count entries
 * in use, and mirrors them in one record store. loadRecords fills the arrays once, until
 * addBookmark or removeBookmark clears loaded. addBookmark appends one record, and removeBookmark
 * shifts the arrays and rebuilds the whole store from them. Each record is an int page followed by
 * a UTF title, written by serializeRecord and read back in that order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class BookmarkStore {

    /** 书签标题存储 */
    static String[] titles= new String[5];

    /** 书签页码存储 */
    static int[] pages= new int[5];

    /** 当前书签数量 */
    static int count= 0;

    // 内部状态
    private static boolean loaded= false;
    private static boolean opened = false;
    private static RecordStore store = null;
    private static String storeName = "markDB";



    /** 将一条书签序列化为字节数组 */
    private static byte[] serializeRecord(int index) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(pages[index]);
        dos.writeUTF(titles[index]);
        bos.close();
        dos.close();
        return bos.toByteArray();
    }

    /** 打开记录存储（内部） */
    private static void openStore() throws RecordStoreException {
        if (opened) return;
        // The second argument creates the store when it does not exist yet, so the first run
        // starts with an empty store.
        store = RecordStore.openRecordStore(storeName,true);
        opened=true;
    }

    /** 读取所有书签记录到内存 */
    public static void loadRecords() throws RecordStoreException, IOException {
        openStore();
        if (loaded) return;
        loaded= true;

        if (store.getNumRecords() == 0) {
            count= 0;
            return;
        }

        int recordCount = 0;
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
            byte[] bytes = re.nextRecord();
            ByteArrayInputStream bas = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bas);
            pages[recordCount] = dis.readInt();
            titles[recordCount] = dis.readUTF();
            bas.close();
            dis.close();
            recordCount++;
            // Stops at five so that a store holding more records cannot overrun the five-slot
            // arrays.
            if (recordCount >= 5) break;
        }
        re.destroy();
        count= recordCount;
    }

    /** 添加一条书签 */
    public static void addBookmark(int page, String title) throws RecordStoreException, IOException {
        // A sixth bookmark is dropped silently; ReaderMenu also disables its add entry once five
        // are stored.
        if (count >= 5) return;
        openStore();

        // 更新内存
        pages[count]= page;
        titles[count]= title;

        // 追加到存储
        byte[] data = serializeRecord(count++);
        store.addRecord(data, 0, data.length);
        // Clearing loaded makes the next loadRecords re-read the arrays from the store.
        loaded= false;
    }


    /**
     * 删除指定索引的一条书签。
     * 删除时重建整个存储。
     */
    public static void removeBookmark(int index) throws RecordStoreNotFoundException, RecordStoreException, IOException {

        if (count == 0 || index >= count) return;

        // 向前平移内存中的条目
        for (int j = index + 1; j < count; j++) {
            titles[j - 1] = titles[j];
            pages[j - 1] = pages[j];
        }

        // MIDP refuses to delete a record store that is still open, so the store is closed first.
        // opened is set to false so that openStore creates a fresh, empty store.
        if (opened) {
            store.closeRecordStore();
        }
        loaded= false;
        opened = false;

        RecordStore.deleteRecordStore(storeName);
        openStore();

        // count stays at zero after this and loaded is false, so callers see the remaining entries
        // only after loadRecords re-reads them. Example: with three entries and index 0, the
        // shifted slots are written back as slot 1 and then slot 0.
        int total = count - 1;
        count = 0;

        // 从后向前重新写入剩余的记录
        for (int j = total - 1; j >= 0; j--) {
            byte[] data = serializeRecord(j);
            store.addRecord(data, 0, data.length);
        }
        loaded= false;
    }
}
