package app.circuit;

/** One window of what the peer saw on a circuit. */
public final class CircuitFeedback {
    public final double latePercent;
    public final double plcPercent;
    public final double missingPercent;
    public final long framesReceived;

    public CircuitFeedback(double latePercent, double plcPercent, double missingPercent, long framesReceived) {
        this.latePercent = latePercent;
        this.plcPercent = plcPercent;
        this.missingPercent = missingPercent;
        this.framesReceived = framesReceived;
    }
}
