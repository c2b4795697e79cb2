package app.stresstest;

/** A send attempt of a run: the stored message's id (0 before it is stored), its contact, size and tag. */
public final class MessageRecord extends RunEvent {
    public final long messageDbId;
    public final long contactId;
    public final int sizeBytes;
    public final String messageId;

    public MessageRecord(long messageDbId, long contactId, int sizeBytes, String messageId) {
        this.messageDbId = messageDbId;
        this.contactId = contactId;
        this.sizeBytes = sizeBytes;
        this.messageId = messageId;
    }
}
