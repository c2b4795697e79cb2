package app.network

/** OkHttp's Address, which the copied Route class names without a package. */
typealias Address = okhttp3.Address
