package app.circuit;

/** A call signal between two phones: offer, answer, reject, end or busy. */
public abstract sealed class CallSignal permits CallOffer, CallAnswer, CallReject, CallEnd, CallBusy {
}
