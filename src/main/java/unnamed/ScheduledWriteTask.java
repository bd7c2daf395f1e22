package unnamed;

import java.io.IOException;

/**
 * Performs one write of id at offset on the owner's writer.
 */
public final class ScheduledWriteTask extends ScheduledTask {
    public final long offset;
    public final WriteOwner owner;
    public final int id;

    public ScheduledWriteTask(String str, WriteOwner writeOwner, int i, long j) {
        super(str, true);
        this.owner = writeOwner;
        this.id = i;
        this.offset = j;
    }

    @Override
    public final long runTask() {
        WriteOwner writeOwner = this.owner;
        // An IOException is reported to the owner, not thrown. Both paths return -1.
        try {
            writeOwner.writer.write(this.id, this.offset);
            return -1L;
        } catch (IOException e) {
            writeOwner.reportError(2, 2, e);
            return -1L;
        }
    }
}
