package http.exchange;

import network.ContactClickListener;
import network.Request;
import network.RequestBody;
import network.Response;
import network.ResponseBody;
import network.ResponseBuilder;

import connections.Connection;
import connections.ExchangeFinder;
import connections.RequestBodySink;
import connections.ResponseBodySource;

import java.io.IOException;
import java.net.ProtocolException;

import buffers.Buffer;
import buffers.RealBufferedSource;
import buffers.Sink;
import buffers.Source;

import methods.HttpMethod;

import utils.ExceptionUtils;

import exchanges.Exchange;

import failures.RouteException;

/**
 * Writes the request and reads the response over the exchange's codec, returning a response whose
 * body streams from the connection.
 */
public final class ExchangeInterceptor implements ContactClickListener {
    @Override
    public final Response intercept(RealInterceptorChain chain) {
        try {
            Exchange exchange = chain.exchange;
            // Null check: fails fast if the chain carries no exchange.
            exchange.getClass();
            ExchangeFinder exchangeFinder = (ExchangeFinder) exchange.finder;
            HttpExchangeCodec httpExchangeCodec = (HttpExchangeCodec) exchange.codec;
            Connection connection = (Connection) exchange.connection;
            Request request = chain.request;
            RequestBody requestBody = request.body;
            // Taken before the headers are written and reported as sentRequestAtMillis.
            long currentTimeMillis = System.currentTimeMillis();
            ResponseBuilder responseBuilder = null;
            IOException sendRequestException;
            try {
                try {
                    httpExchangeCodec.writeRequestHeaders(request);
                } catch (Exception e) {
                    // IOExceptions are recorded on the exchange before rethrowing; the send catch
                    // below only defers failures that were recorded.
                    if (e instanceof IOException) {
                        exchange.trackFailure((IOException) e);
                    }
                    throw e;
                }
                if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
                    // With "Expect: 100-continue" the headers are flushed and an interim answer
                    // read first; a non-null builder means the server already answered, so the
                    // body is skipped.
                    if ("100-continue".equalsIgnoreCase(request.headers.get("Expect"))) {
                        try {
                            httpExchangeCodec.flushRequest();
                        } catch (Exception e) {
                            if (e instanceof IOException) {
                                exchange.trackFailure((IOException) e);
                            }
                            throw e;
                        }
                        responseBuilder = exchange.readResponseHeaders(true);
                    }
                    if (responseBuilder == null) {
                        long j = requestBody.contentLength;
                        // Complete segments are written first; the remainder goes in the guarded
                        // write so the sink is closed either way.
                        Sink bodySink = new RequestBodySink(exchange, httpExchangeCodec.createRequestBody(request, j), j);
                        Buffer buffer = new Buffer();
                        byte[] bArr = requestBody.content;
                        buffer.write(requestBody.contentLength, bArr);
                        long size = buffer.completeSegmentByteCount();
                        if (size > 0) {
                            bodySink.write(size, buffer);
                        }
                        // The sink is closed even when the final write fails; the first failure wins.
                        Throwable th;
                        try {
                            long j2 = buffer.size;
                            if (j2 > 0) {
                                bodySink.write(j2, buffer);
                            }
                            th = null;
                        } catch (Throwable th2) {
                            th = th2;
                        }
                        try {
                            bodySink.close();
                        } catch (Throwable th3) {
                            if (th == null) {
                                th = th3;
                            }
                        }
                        if (th != null) {
                            throw th;
                        }
                    } else {
                        // The body was never sent; without HTTP/2 the connection cannot carry
                        // further exchanges.
                        exchangeFinder.messageDone(exchange, true, false, null);
                        if (connection.http2Connection == null) {
                            httpExchangeCodec.connection().noNewExchanges();
                        }
                    }
                } else {
                    exchangeFinder.messageDone(exchange, true, false, null);
                }
                try {
                    httpExchangeCodec.finishRequest();
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        exchange.trackFailure((IOException) e);
                    }
                    throw e;
                }
                sendRequestException = null;
            } catch (Exception e) {
                // Route failures and non-IO errors propagate; a recorded IOException is held so a
                // response the server already sent can still be read.
                if (!(e instanceof IOException) || e instanceof RouteException) {
                    throw e;
                }
                if (!exchange.hasFailure) {
                    throw e;
                }
                sendRequestException = (IOException) e;
            }
            try {
                if (responseBuilder == null) {
                    responseBuilder = exchange.readResponseHeaders(false);
                    responseBuilder.getClass();
                }
                responseBuilder.request = request;
                responseBuilder.protocol = connection.protocol;
                responseBuilder.sentRequestAtMillis = currentTimeMillis;
                responseBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                Response response = responseBuilder.build();
                int i = response.code;
                // Interim codes 100 and 102–199 are dropped and the headers read once more; 101
                // stays as the final response.
                if (i == 100 || 102 <= i && i < 200) {
                    ResponseBuilder continueBuilder = exchange.readResponseHeaders(false);
                    continueBuilder.request = request;
                    continueBuilder.protocol = connection.protocol;
                    continueBuilder.sentRequestAtMillis = currentTimeMillis;
                    continueBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                    response = continueBuilder.build();
                    i = response.code;
                }
                ResponseBuilder builder = response.newBuilder();
                StreamedResponseBody streamedBody;
                try {
                    String contentType = Response.header(response, "Content-Type");
                    long contentLength = httpExchangeCodec.reportedContentLength(response);
                    Source source = httpExchangeCodec.openResponseBodySource(response);
                    ResponseBodySource bodySource = new ResponseBodySource(exchange, source, contentLength);
                    streamedBody = new StreamedResponseBody(contentType, contentLength, new RealBufferedSource(bodySource));
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        exchange.trackFailure((IOException) e);
                    }
                    throw e;
                }
                builder.body = streamedBody;
                Response builtResponse = builder.build();
                Request request2 = builtResponse.request;
                request2.getClass();
                // "Connection: close" from either side stops reuse of the connection.
                if ("close".equalsIgnoreCase(request2.headers.get("Connection")) || "close".equalsIgnoreCase(Response.header(builtResponse, "Connection"))) {
                    httpExchangeCodec.connection().noNewExchanges();
                }
                // 204 and 205 must carry no body; a positive length fails, while -1 (no body)
                // passes.
                if (i == 204 || i == 205) {
                    ResponseBody responseBody = builtResponse.body;
                    if ((responseBody != null ? responseBody.contentLength() : -1L) > 0) {
                        throw new ProtocolException("HTTP " + i + " had non-zero Content-Length: " + builtResponse.body.contentLength());
                    }
                }
                return builtResponse;
            } catch (Exception e) {
                // When a send failure was held, it is thrown with the read failure attached as
                // suppressed.
                if (e instanceof IOException && sendRequestException != null) {
                    ExceptionUtils.addSuppressed(sendRequestException, e);
                    throw sendRequestException;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions leave without being declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the return type lets
        // callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
