package app.stresstest;

/** How an attempt (by its tag) went: its status, a detail, and whether that is a success. */
public final class MessageStatusEvent extends RunEvent {
    public final String messageId;
    public final String status;
    public final String detail;
    public final boolean successful;

    public MessageStatusEvent(String messageId, String status, String detail, boolean successful) {
        this.messageId = messageId;
        this.status = status;
        this.detail = detail;
        this.successful = successful;
    }
}
