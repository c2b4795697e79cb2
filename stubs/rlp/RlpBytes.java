package rlp;

/** Stand-in for web3j's RlpString: a byte string. */
public final class RlpBytes implements RlpNode {
    public final byte[] bytes;

    public RlpBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
