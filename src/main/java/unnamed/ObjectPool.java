/*
 * Pool of Slot objects kept in a growable array and guarded by the pool's monitor. acquire scans
 * round-robin from cursor for a slot whose allocate accepts this pool, creating the array and
 * slots lazily through the abstract factories. release frees a slot and resumes the continuations
 * it hands back. count tracks slots in use and is mirrored into an optional Limiter, which is
 * updated outside the lock.
 */
package unnamed;

import java.util.Arrays;

public abstract class ObjectPool {
    public Slot[] items;
    public int count;
    public int cursor;
    public Limiter limiter;

    public final Slot acquire() {
        Slot alloc;
        Limiter limiter;
        synchronized (this) {
            int cntTmp = this.count;
            Slot[] itsTmp = this.items;
            if (itsTmp == null) {
                Slot[] itsTmp2 = newArray();
                this.items = itsTmp2;
                itsTmp = itsTmp2;
            } else {
                // Doubles the array once count has reached its length, for example from 4 to 8;
                // the new entries are null and are filled by create() during the scan.
                if (cntTmp >= itsTmp.length) {
                    Object itsTmp3 = Arrays.copyOf(itsTmp, itsTmp.length * 2);
                    this.items = (Slot[]) itsTmp3;
                    itsTmp = (Slot[]) itsTmp3;
                }
            }
            int curTmp = this.cursor;
            while (true) {
                Slot slot = itsTmp[curTmp];
                if (slot == null) {
                    slot = create();
                    itsTmp[curTmp] = slot;
                }
                curTmp++;
                if (curTmp >= itsTmp.length) {
                    curTmp = 0;
                }
                if (slot.allocate(this)) {
                    // cursor is saved just past the allocated slot, wrapping to 0, so the next
                    // acquire starts after it.
                    this.cursor = curTmp;
                    this.count++;
                    alloc = slot;
                    limiter = this.limiter;
                    break;
                }
            }
        }
        if (limiter != null) {
            limiter.increment(1);
        }
        return alloc;
    }

    public abstract Slot create();

    public abstract Slot[] newArray();

    public final void release(Slot slot) {
        Continuation[] resumes;
        Limiter limiter;
        synchronized (this) {
            this.count--;
            limiter = this.limiter;
            // With nothing in use, the next scan restarts at index 0.
            if (this.count == 0) {
                this.cursor = 0;
            }
            resumes = slot.free(this);
        }
        // Continuations are resumed after leaving the lock, so resumed code does not run inside
        // this monitor.
        int i = 0;
        int length = resumes.length;
        while (i < length) {
            Continuation continuation = resumes[i];
            if (continuation != null) {
                continuation.resumeWith(Unit.INSTANCE);
            }
            i++;
        }
        if (limiter != null) {
            limiter.increment(-1);
        }
    }

    public final Limiter getLimiter() {
        Limiter limiterTmp;
        synchronized (this) {
            limiterTmp = this.limiter;
            if (limiterTmp == null) {
                // Created lazily and seeded with the current count, so it starts in step with
                // slots already acquired.
                Limiter created = new Limiter(1, Integer.MAX_VALUE, OverflowStrategy.DROP_OLDEST);
                created.tryEmit(this.count);
                this.limiter = created;
                limiterTmp = created;
            }
        }
        return limiterTmp;
    }
}
