package http.exchange;

import network.Request;
import network.Response;
import network.ResponseBuilder;

import connections.Connection;

import buffers.Sink;
import buffers.Source;

/**
 * Driven in order: write headers, optional flush, body sink, finish, read headers, then open the
 * body source.
 */
public interface HttpExchangeCodec {
    void finishRequest();

    Source openResponseBodySource(Response response);

    ResponseBuilder readResponseHeaders(boolean expectContinue);

    void cancel();

    Connection connection();

    long reportedContentLength(Response response);

    void flushRequest();

    Sink createRequestBody(Request request, long contentLength);

    void writeRequestHeaders(Request request);
}
