package netstate;

/** WorkManager's NetworkState under its renamed name. */
public final class NetworkState extends androidx.work.impl.constraints.NetworkState {
    public NetworkState(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
        super(connected, validated, metered, notRoaming);
    }
}
