package rlp;

/** Stand-in for web3j's RlpType under a renamed name: a byte string or a list. */
public interface RlpNode {
}
