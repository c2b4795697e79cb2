package app.network;

/** Stand-in for OkHttp's Protocol enum under a renamed name (an enum cannot be aliased in Java). */
public enum ActionHandler {
    HTTP_1_0, HTTP_1_1, SPDY_3, HTTP_2, H2_PRIOR_KNOWLEDGE, QUIC
}
