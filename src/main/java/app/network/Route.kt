/*
 * Holds the address, proxy and socket address of one route. Equality and hashing use all three
 * fields, while toString shows only the socket address.
 */
package app.network

import java.net.InetSocketAddress
import java.net.Proxy

/** Route to an [Address] through a proxy and a socket address. */
class Route (
    val address: Address,
    val proxy: Proxy,
    val socketAddress: InetSocketAddress,
) {
    override fun equals(other: Any?): Boolean =
        other is Route &&
            other.address == address &&
            other.proxy == proxy &&
            other.socketAddress == socketAddress

    override fun hashCode(): Int {
        // The 17/31 mix uses the same three fields as equals, so equal routes share a hash.
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String = "Route{$socketAddress}"
}
