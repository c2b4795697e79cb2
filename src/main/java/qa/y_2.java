package qa;

/** kotlinx.coroutines' CoroutineScope under its renamed name. */
public interface y_2 extends kotlinx.coroutines.CoroutineScope {
}
