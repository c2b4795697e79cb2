package androidx.activity;

/**
 * Stand-in for an R8-merged Function0 (ActivityBlocker keeps it as the close action).
 */
public interface b0_2 extends kotlin.jvm.functions.Function0<Object> {
}
