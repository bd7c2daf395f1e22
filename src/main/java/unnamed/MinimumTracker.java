package unnamed;

public final class MinimumTracker {
    public Timestamp minimum;
    public TrackingHandler delegate;

    // Dispatches with the lower of the stored and the event's value, then keeps the event's value.
    public final void update(RecordingHost recordingHost, EventRecord eventRecord) {
        Timestamp current = eventRecord.timestamp();
        Timestamp timestamp = this.minimum;
        // Throws NullPointerException if minimum was never set, so a value must exist before the
        // first update.
        timestamp.getClass();
        // On a tie the stored value is kept.
        if (current.compareTo(timestamp) < 0) {
            timestamp = current;
        }
        this.minimum = timestamp;
        this.delegate.handle(recordingHost, eventRecord);
        // The lower value only holds while the delegate runs. Afterwards minimum is the event's
        // own timestamp, even if that is later.
        this.minimum = current;
    }
}
