package unnamed;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Test helper: in-memory record stores of which each may hold only so many bytes, as on a phone
 * whose storage is nearly full. While one is open the game's own stores are out of sight; close
 * puts them back.
 */
final class SmallStorage extends MemoryRecordStoreManager {
    private final int bytesPerStore;
    private final Common emulator = (Common) MIDletBridge.getMicroEmulator();
    private final RecordStoreManager own = emulator.getRecordStoreManager();

    SmallStorage(int bytesPerStore) {
        this.bytesPerStore = bytesPerStore;
        emulator.setRecordStoreManager(this);
    }

    /** addRecord throws RecordStoreFullException for a record longer than this. */
    public int getSizeAvailable(RecordStoreImpl store) {
        try {
            return bytesPerStore - store.getSize();
        } catch (RecordStoreNotOpenException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        emulator.setRecordStoreManager(own);
    }
}
