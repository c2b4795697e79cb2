package app.tasks

/** A confirmed action, run once the user confirms it (a vault deletion after the PIN check). */
class ConfirmAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() = action()
}
