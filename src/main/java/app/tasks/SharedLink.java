/*
 * A value pairing a URL with a timestamp; two SharedLink objects are equal exactly when both
 * fields match.
 */
package app.tasks;

public final class SharedLink {

    public final String url;
    public final long timestamp;

    public SharedLink(long timestamp, String url) {
        this.url = url;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SharedLink)) {
            return false;
        }

        SharedLink sl = (SharedLink) object;
        // url is dereferenced directly, so a null url makes equals and hashCode throw.
        return this.url.equals(sl.url) && this.timestamp == sl.timestamp;
    }

    @Override
    public int hashCode() {
        // For a url hash of 1 and a timestamp of 5, this gives 5 + 31 = 36.
        return Long.hashCode(this.timestamp) + (this.url.hashCode() * 31);
    }

    @Override
    public String toString() {
        return androidx.camera.camera2.internal.d_2.w("SharedLink(url=", this.url, ", timestamp=", this.timestamp).append(")").toString();
    }
}
