package http.exchange;

import network.MediaType;
import network.ResponseBody;

import java.util.regex.Pattern;

import buffers.BufferedSource;
import buffers.RealBufferedSource;

import utils.ExceptionUtils;

public final class StreamedResponseBody extends ResponseBody {
    public final String contentType;
    public final long length;
    public final RealBufferedSource source;

    public StreamedResponseBody(String contentType, long length, RealBufferedSource source) {
        this.contentType = contentType;
        this.length = length;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        // The value reported when the body was built; it is not recomputed from the source.
        return this.length;
    }

    @Override
    public final MediaType contentType() {
        String str = this.contentType;
        if (str != null) {
            // Reading the pattern makes sure MediaType is initialized before parsing.
            Pattern pattern = MediaType.PATTERN;
            try {
                return ExceptionUtils.parseMediaType(str);
            } catch (IllegalArgumentException unused) {
                return null;
            }
        }
        return null;
    }

    @Override
    public final BufferedSource source() {
        // Every call returns the same source, so bytes read through one call are gone for the
        // next.
        return this.source;
    }
}
