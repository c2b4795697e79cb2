package rlp;

import java.util.List;

/** Stand-in for web3j's RlpList: a list of nodes. */
public final class RlpSequence implements RlpNode {
    public final List<RlpNode> items;

    public RlpSequence(List<RlpNode> items) {
        this.items = items;
    }
}
