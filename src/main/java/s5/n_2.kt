package s5

/** OkHttp's certificate chain cleaner under its renamed name. */
typealias n_2 = okhttp3.internal.tls.CertificateChainCleaner
