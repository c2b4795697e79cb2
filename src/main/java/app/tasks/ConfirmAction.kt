package app.tasks

/** An action run once the user confirms it: the vault's unlock after the PIN check, or its cancel. */
fun interface ConfirmAction : Function0<Any?>
