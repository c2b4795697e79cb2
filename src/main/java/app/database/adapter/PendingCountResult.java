/*
 * Pairs a contact id with a count as an immutable value that equals another instance only when
 * both fields match.
 */
package app.database.adapter;

public final class PendingCountResult {
    public final long contactId;
    public final int count;

    public PendingCountResult(long contactId, int count) {
        this.contactId = contactId;
        this.count = count;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingCountResult)) return false;
        PendingCountResult that = (PendingCountResult) other;
        return contactId == that.contactId && count == that.count;
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31 times the id's hash plus the count's hash; contactId 2 and
        // count 3 give 31*2+3 = 65.
        return 31 * Long.hashCode(contactId) + Integer.hashCode(count);
    }

    @Override
    public String toString() {
        return "PendingCountResult(contactId=" + contactId + ", cnt=" + count + ")";
    }
}
