package broadcast;

/** Stand-in for the handler a merged receiver calls for kinds it does not know (origin unknown). */
public interface BroadcastHandler {
    void handleBroadcast();
}
