import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Orders the bookmark list: records in the saveBookmark layout (view flag, sura, verse index,
 * ...) sort by sura number, then by verse index.
 */
public class BookmarkFilter implements RecordComparator {

    public int compare(byte[] rec1, byte[] rec2) {
        int[] key1 = readKey(rec1);
        int[] key2 = readKey(rec2);
        // The verse index only decides between bookmarks in the same sura.
        int diff = key1[0] - key2[0];
        if (diff == 0) {
            diff = key1[1] - key2[1];
        }
        if (diff < 0) {
            return PRECEDES;
        } else if (diff > 0) {
            return FOLLOWS;
        }
        return EQUIVALENT;
    }

    // Returns the sura number and verse index of a record. An unreadable record sorts as 0, 0.
    private static int[] readKey(byte[] record) {
        int[] key = new int[2];
        try {
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(record));
            din.readBoolean();
            key[0] = Integer.parseInt(din.readUTF());
            key[1] = din.readInt();
            din.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return key;
    }
}
