/*
 * Wraps one RMS record store opened by name. The two-argument constructor creates the store if
 * needed and, when it holds no records, adds one seed record: a zero byte followed by the text's
 * bytes in the platform default encoding. The one-argument constructor only opens an existing
 * store. Every RecordStoreException is caught and ignored, so if the first open fails, recordStore
 * stays null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreFile
{

    RecordStore recordStore;

    public RecordStoreFile(String name, String text)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore.getNumRecords() == 0) {
                try
                {
                    // An empty store whose next record id is not 1 has held records before, so it
                    // is deleted and recreated, which gives the seed record id 1.
                    if (recordStore.getNextRecordID() != 1)
                    {
                        recordStore.closeRecordStore();
                        RecordStore.deleteRecordStore(name);
                        recordStore = RecordStore.openRecordStore(name, true);
                    }
                } catch (RecordStoreException _ex)
                {
                }
                // Byte 0 stays zero and the text follows from index 1, so null text gives a single
                // zero byte.
                byte strBytes[] = (text != null) ? text.getBytes() : new byte[0];
                byte data[] = new byte[strBytes.length + 1];
                System.arraycopy(strBytes, 0, data, 1, strBytes.length);
                try
                {
                    recordStore.addRecord(data, 0, data.length);
                } catch (RecordStoreException _ex)
                {
                }
            }
        } catch (RecordStoreException _ex)
        {
        }
    }

    RecordStoreFile(String name)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreException _ex)
        {
        }
    }

    public final void close()
    {
        try
        {
            if (recordStore != null)
            {
                recordStore.closeRecordStore();
                // Nulling the field makes a second close do nothing.
                recordStore = null;
            }
        } catch (RecordStoreException _ex)
        {
        }
    }

    public final void addRecord(byte[] data, int length)
    {
        try
        {
            // Adds the first length bytes of data as a new record, so it needs an open store,
            // because close and a failed open leave the field null.
            recordStore.addRecord(data, 0, length);
        } catch (RecordStoreException _ex)
        {
        }
    }
}
