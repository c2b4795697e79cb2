/*
 * Value holder for a long and an int. Its equals, hashCode and toString depend on exactly those
 * two fields, so instances compare by content and can serve as map keys.
 */
package app.database.adapter;

/**
 * Row carrier pairing a contact id with its unread message count.
 */
public final class UnreadCountResult {
    public final long contactId;
    public final int count;

    public UnreadCountResult(long contactId, int count) {
        this.contactId = contactId;
        this.count = count;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnreadCountResult)) return false;
        UnreadCountResult that = (UnreadCountResult) other;
        if (this.contactId != that.contactId) return false;
        return this.count == that.count;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits together. For contactId 5 and count 2, the
        // result is 5 * 31 + 2 = 157.
        int result = Long.hashCode(this.contactId);
        result = result * 31 + Integer.hashCode(this.count);
        return result;
    }

    @Override
    public String toString() {
        // The count appears under the label cnt, not count.
        return "UnreadCountResult(contactId=" + this.contactId + ", cnt=" + this.count + ")";
    }
}
