package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Rolling XOR key generator with RMS persistence.
 *
 * <p>Maintains a 56-byte key buffer. Snapshots of the buffer are taken via
 * {@link #snapshotKey()}. Values are mixed into the buffer by {@link #mixValue(long)}.
 *
 * <p>Initialization folds random ints via {@link #fold(int)}, XORs them with the persisted
 * RMS key bytes if present, and mixes the result into the buffer.
 *
 * <p>Singleton: use {@link #getInstance()}.
 *
 * @see #mixValue(long)
 * @see #snapshotKey()
 * @see #fold(int)
 */
public final class EncryptionKey {
    // <fields>

    /** Singleton instance; null until first call to {@link #getInstance()}. */
    private static EncryptionKey instance = null;

    /** Live 56-byte rolling key buffer. */
    private byte[] key;

    /** Accumulated elapsed milliseconds, used for the 60-second auto-save throttle. */
    private long elapsed = 0;

    /** PRNG seeded from {@code currentTimeMillis}. */
    private Random random;

    /** Current write cursor position within {@link #key}. */
    private int position = 0;

    /** Most recently taken key snapshot. */
    private byte[] snapshot;

    // </fields>

    /**
     * Constructs and initializes the singleton.
     *
     * <p>Loads the previously persisted key from RMS slot 1, then builds a new key
     * by folding each random int via {@link #fold(int)} and XORing it with the corresponding
     * loaded byte.
     *
     * @see #loadKey()
     * @see #fold(int)
     */
    private EncryptionKey() {
        // The cursor starts at 0, and the 56 writes below bring it back to 0 through wrapPos, so
        // later mixValue calls also start at index 0.
        this.position = 0;
        // This is null when the store is empty or on any RMS error; the new key is then built from
        // random values alone.
        byte[] loadedKey = loadKey();
        this.key = new byte[56];
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());
        int i = 0;
        while (true) {
            if (i >= 56) break;
            int nextByte = this.random.nextInt();
            // fold to a byte, then XOR with stored key byte if available
            byte mixed = fold(nextByte);
            // XORing with the persisted byte makes the new key depend on both the stored key and
            // this run's randomness.
            if (loadedKey != null) mixed ^= loadedKey[i];
            // write back XOR of the value and its sign-extended high part
            this.key[this.position++] ^= (byte)(((short) mixed) ^ (((short) mixed) >> 8));
            wrapPos();  // wrap position if it exceeds buffer
            i++;
        }
    }

    /**
     * Returns the singleton instance, creating it on first call.
     *
     * @return the EncryptionKey singleton
     */
    public static synchronized EncryptionKey getInstance() {
        // Synchronization ensures the constructor, which reads RMS, runs only once even with
        // concurrent callers.
        if (instance == null) {
            instance = new EncryptionKey();
        }
        return instance;
    }

    /**
     * Returns a non-zero byte derived from a random buffer position plus its index.
     * Repeats until a non-zero result is produced.
     *
     * @return a random non-zero byte from the key buffer
     */
    public final byte nextKeyByte() {
        byte result;
        do {
            // pick random buffer index, take abs
            int idx = Math.abs(this.random.nextInt() % this.key.length);
            // add index to buffer byte, then fold to signed byte
            result = fold(idx + this.key[idx]);
        } while (result == 0);  // skip zero
        return result;
    }

    /**
     * Takes a snapshot of the current 56-byte key buffer and stores it in {@link #snapshot}.
     *
     * @return the new snapshot array
     */
    public final byte[] snapshotKey() {
        // A fresh copy means later mixValue calls do not change an array already handed out.
        this.snapshot = new byte[56];
        System.arraycopy(this.key, 0, this.snapshot, 0, 56);
        return this.snapshot;
    }

    /**
     * Returns the most recently taken key snapshot.
     *
     * @return the {@link #snapshot} array (may be null before first {@link #snapshotKey()} call)
     */
    public final byte[] getSnapshot() {
        return this.snapshot;
    }

    /**
     * XORs the current buffer byte at {@link #position} with the folded bytes of {@code value},
     * then advances the write cursor via {@link #wrapPos()}.
     *
     * @param value 64-bit value whose bits are XORed into the buffer
     */
    public final void mixValue(long value) {
        // The low byte of each shift is one byte of value, so all eight bytes are folded; for
        // example 0x0102 gives 0x01 ^ 0x02 = 0x03.
        this.key[this.position++] ^= (byte)(
            (value
            ^ (value >> 56)
            ^ (value >> 48)
            ^ (value >> 40)
            ^ (value >> 32)
            ^ (value >> 24)
            ^ (value >> 16)
            ^ (value >> 8)
        ) & 0xFF);
        wrapPos();
    }

    /**
     * Accumulates elapsed milliseconds and, once {@link #elapsed} exceeds 60000ms,
     * re-seeds {@link #random} with a fresh {@code currentTimeMillis + i + nextLong} value
     * and saves the key to RMS slot 1.
     *
     * @param i elapsed milliseconds to add to the auto-save timer
     */
    public final void tick(long i) {
        this.elapsed += i;
        // The comparison is strict: with 1000 ms ticks, the save happens on the 61st tick (61000 >
        // 60000), not the 60th.
        if (this.elapsed <= 60000) return;  // not yet time to auto-save
        // The reseed mixes in output of the old generator, so it is not just a function of the
        // clock.
        this.random.setSeed(System.currentTimeMillis() + i + this.random.nextLong());
        this.elapsed = 0;
        saveKey();
    }

    /**
     * Loads the key from RMS slot 1 of record store {@code "rdaKey"}.
     * Opens and closes the store internally. Returns {@code null} on exception or empty store.
     *
     * @return key array, or {@code null} if not available
     */
    private static byte[] loadKey() {
        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore("rdaKey", true);
            // Passing true creates the store if it is missing; an empty store means no key was
            // ever saved.
            if (db.getNumRecords() == 0) return null;
            return db.getRecord(1);
        } catch (Exception ex) {
            // silently return null on any RMS error
        } finally {
            try {
                // This runs on every path, including the early returns above.
                if (db != null) db.closeRecordStore();
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Persists the current 56-byte key buffer to RMS slot 1 of record store {@code "rdaKey"}.
     * Opens and closes the store internally. Exceptions are silently swallowed.
     */
    public final void saveKey() {
        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore("rdaKey", true);
            // The first save adds the record; every later save overwrites record 1.
            if (db.getNumRecords() == 0) {
                // first write: add as new record (slot 1)
                db.addRecord(this.key, 0, this.key.length);
            } else {
                // subsequent writes: overwrite slot 1
                db.setRecord(1, this.key, 0, this.key.length);
            }
        } catch (Exception ex) {
            // silently swallow RMS exceptions
        } finally {
            try {
                if (db != null) db.closeRecordStore();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Wraps {@link #position} back to 0 if it has reached or exceeded the key length (56).
     */
    private void wrapPos() {
        // Called after every post-increment, so position always stays within 0..55.
        if (this.position >= 56) {
            this.position = 0;
        }
    }

    /**
     * Folds a 32-bit integer into a single signed byte by XORing its four bytes.
     * {@code f ^ (f>>8) ^ (f>>16) ^ (f>>24)}.
     *
     * @param f integer to fold
     * @return signed byte result
     */
    private static byte fold(int f) {
        // Only the low 8 bits survive the cast, for example 0x01020304 becomes 0x04 ^ 0x03 ^ 0x02
        // ^ 0x01 = 0x04.
        return (byte)(f ^ (f >> 8) ^ (f >> 16) ^ (f >> 24));
    }
}
