/*
 * Key/value store over one RecordStore. Record 1 holds the index: the key "$index", a zero int, a
 * completeness flag and then key to record-id pairs. Every other record holds its key, a length
 * and the data. The constructor creates an empty index record, flagged incomplete, in a new store,
 * or reads the existing one, rebuilding it by scanning each record's key when the flag is false.
 * The constructor writes record 1 only when creating it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    public Hashtable index;
    public RecordStore store;

    public RecordStorage(String name) throws RecordStoreException {
        this.store = RecordStore.openRecordStore(name, true);
        byte[] data;
        // RMS ids start at 1, so a next id of 1 means the store is new and the index lands in
        // record 1.
        if (this.store.getNextRecordID() == 1) {
            this.index = new Hashtable();
            // The new index is empty and flagged incomplete, so the next open rebuilds it by
            // scanning.
            data = this.buildIndex(false);
            this.store.addRecord(data, 0, data.length);
        } else {
            data = this.store.getRecord(1);
            this.loadIndex(data);
        }
    }

    /**
     * Layout is a modified-UTF key, a 4-byte length, then the data; key "a" with 3 data bytes
     * gives 2 + 1 + 4 + 3 = 10 bytes.
     */
    private static byte[] encodeRecord(String key, byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeUTF(key);
            out.writeInt(data.length);
            out.write(data, 0, data.length);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException("Storage: IOException while access ByteArrayStream");
        }

        return bytes.toByteArray();
    }

    /**
     * The key is skipped; a record shorter than its stated length makes readFully throw, which
     * surfaces as RuntimeException.
     */
    private static byte[] decodeRecord(byte[] record) {
        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(bytes);

        try {
            in.readUTF();
            int length = in.readInt();
            byte[] data = new byte[length];
            in.readFully(data);
            in.close();
            return data;
        } catch (IOException e) {
            throw new RuntimeException("Storage: IOException while access ByteArrayStream");
        }
    }

    /**
     * The header has the same shape as a data record, with key "$index" and length 0, so
     * rebuildIndex skips it by its '$' key; pairs follow in Hashtable order, which is unspecified.
     */
    final byte[] buildIndex(boolean complete) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeUTF("$index");
            out.writeInt(0);
            out.writeBoolean(complete);
            Enumeration keys = this.index.keys();

            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                Integer recordId = (Integer)this.index.get(key);
                out.writeUTF(key);
                out.writeInt(recordId);
            }

            out.close();
        } catch (IOException e) {
            throw new RuntimeException("Storage: IOException while access ByteArrayStream");
        }

        return bytes.toByteArray();
    }

    private void loadIndex(byte[] record) throws RecordStoreException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(bytes);

        try {
            String key = in.readUTF();
            int value = 0;
            if (!key.equals("$index")) {
                throw new RecordStoreException("Storage: index record damaged");
            }

            // Both header fields must match what buildIndex writes, or the index counts as
            // damaged.
            if (in.readInt() != value) {
                throw new RecordStoreException("Storage: index record damaged");
            }

            if (in.readBoolean()) {
                this.index = new Hashtable();

                try {
                    // Pairs are read until the stream ends; EOFException is the only end marker,
                    // and a truncated last pair is dropped.
                    while(true) {
                        key = in.readUTF();
                        value = in.readInt();
                        this.index.put(key, new Integer(value));
                    }
                } catch (EOFException e) {
                }
            } else {
                // An index written as incomplete is ignored and rebuilt from the records
                // themselves.
                this.rebuildIndex();
            }

            in.close();
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    private void rebuildIndex() throws RecordStoreException {
        this.index = new Hashtable();
        // Every record is scanned, record 1 included; its "$index" key is skipped by the '$'
        // check.
        RecordEnumeration records = this.store.enumerateRecords(null, null, false);

        while(records.hasNextElement()) {
            int recordId = records.nextRecordId();
            byte[] record = this.store.getRecord(recordId);

            try {
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                String key;
                // keys starting with '$' are internal records
                if ((key = in.readUTF()).charAt(0) != '$') {
                    this.index.put(key, new Integer(recordId));
                }

                in.close();
            } catch (IOException e) {
                throw new RecordStoreException("Storage: invalid storage format");
            }
        }

    }

    public final void put(String key, byte[] data) throws RecordStoreException {
        byte[] record = encodeRecord(key, data);
        Integer recordId;
        // A new key gets a fresh record and an index entry, while an existing key is overwritten
        // in place; only the in-memory index changes, not record 1.
        if ((recordId = (Integer)this.index.get(key)) == null) {
            int newId = this.store.addRecord(record, 0, record.length);
            this.index.put(key, new Integer(newId));
        } else {
            this.store.setRecord(recordId, record, 0, record.length);
        }

    }

    public final byte[] get(String key) throws RecordStoreException {
        Integer recordId;
        if ((recordId = (Integer)this.index.get(key)) == null) {
            // InvalidRecordIDException is a RecordStoreException, so callers catching the latter
            // also catch a missing key.
            throw new InvalidRecordIDException("Storage: record not found");
        } else {
            return decodeRecord(this.store.getRecord(recordId.intValue()));
        }
    }

    /**
     * Consults only the in-memory index, without touching the store.
     */
    public final boolean contains(String key) {
        if (this.index.get(key) == null) {
            return false;
        } else {
            return true;
        }
    }
}
