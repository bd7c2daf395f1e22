/*
 * Performs one write of the given id at an offset through the owner's writer. An IOException is
 * passed to the owner's reportError instead of propagating, and runTask returns -1 whether or not
 * the write succeeded.
 */
package unnamed;

import java.io.IOException;

public final class ScheduledWriteTask extends ScheduledTask {
    public final long offset;
    public final WriteOwner owner;
    public final int id;

    public ScheduledWriteTask(String name, WriteOwner writeOwner, int id, long offset) {
        super(name, true);
        this.owner = writeOwner;
        this.id = id;
        this.offset = offset;
    }

    @Override
    public final long runTask() {
        WriteOwner writeOwner = this.owner;
        try {
            writeOwner.writer.write(this.id, this.offset);
            return -1L;
        } catch (IOException e) {
            writeOwner.reportError(2, 2, e);
            return -1L;
        }
    }
}
