/*
 * Several unrelated coroutine bodies share one callable whose six untyped slots change meaning
 * with the label, so each caller must put the right type in each slot or a cast fails at run time.
 * The file-level suppression lets the recomposer branch read and write Recomposer internals such
 * as its lock, state and runner job. The recomposer branch claims the recomposer, adds a snapshot
 * observer and a running entry, runs the caller's block, then undoes all three in its finally
 * block.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import android.view.View
import android.widget.TextView
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import app.circuit.CallSignaling
import com.veldato.RequestMoneyActivity
import com.veldato.SendMoneyActivity
import com.veldato.VoiceCallActivity
import com.veldato.database.entities.Wallet
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import java.util.LinkedHashMap

/**
 * Coroutine body selected by [label]:
 * 0 and 1 load a wallet balance for the request and send money screens,
 * 2 reports a call failure, any other value runs a [Recomposer] recomposition loop.
 */
class ActivityBalanceCoroutine(
	val host: Any?,
	val subject: Any?,
	val owner: Any?,
	val target: Any?,
	val extra: Any?,
	val label: Int
) : suspend (CoroutineScope) -> Unit {

	/**
	 * Puts the recomposer in owner, the block in target and the clock in extra, leaves host and
	 * subject null, and picks label 3 so the else branch runs.
	 */
	constructor(
		recomposer: Recomposer,
		block: suspend CoroutineScope.(MonotonicFrameClock) -> Unit,
		parentFrameClock: MonotonicFrameClock
	) : this(null, null, recomposer, block, parentFrameClock, 3)

	override suspend fun invoke(scope: CoroutineScope) {
		when (label) {

			0, 1 -> {
				// These two casts sit outside the try, so a wrong type here escapes instead of
				// showing the fallback text.
				val wallet = subject as Wallet
				val balanceView = owner as TextView

				try {
					val solanaService = if (label == 0)
						(host as RequestMoneyActivity).solanaService
					else
						(host as SendMoneyActivity).solanaService

					// A failed lookup counts as an empty balance
					val balance = solanaService.getBalance(wallet.solanaAddress).getOrDefault(0.0)

					val solPrice = if (label == 0)
						(host as RequestMoneyActivity).currentSolPrice
					else
						(host as SendMoneyActivity).currentSolPrice

					// A balance of 2.5 at a price of 20.0 shows "$50.00", while a price of 0.0
					// (not yet known) shows "2.5000 SOL".
					if (solPrice > 0.0) {
						balanceView.text = "$%,.2f".format(balance * solPrice)
					} else {
						balanceView.text = "%.4f %s".format(balance, "SOL")
					}

					// Only the request screen keeps the raw balance on the view's tag.
					if (label == 0) {
						balanceView.tag = balance
					}

					// The listener gets the balance and price just computed, so a later price
					// change does not reach it.
					@Suppress("UNCHECKED_CAST")
					(target as View).setOnClickListener(
						BalanceClickListener(
							extra as LinkedHashMap<String, Double>,
							wallet,
							balanceView,
							balance,
							solPrice,
							label
						)
					)
				} catch (e: Exception) {
					balanceView.text = "Balance unavailable"
				}
			}

			2 -> {
				val error = target as Exception
				CallSignaling.sendCallError(
					host as ByteArray,
					subject as String,
					(owner as VoiceCallActivity).callId,
					"Error: ${error.message}",
					extra as ByteArray
				)
			}

			else -> {
				val recomposer = owner as Recomposer
				val callingJob = scope.coroutineContext.job

				// Only one runner job may drive the recomposer at a time
				synchronized(recomposer.stateLock) {
					// A recorded close cause is rethrown as is; only a state at or below
					// ShuttingDown without one gets the generic error.
					recomposer.closeCause?.let { throw it }
					if (recomposer._state.value <= Recomposer.State.ShuttingDown) {
						throw IllegalStateException("Recomposer shut down")
					}
					if (recomposer.runnerJob != null) {
						throw IllegalStateException("Recomposer already running")
					}
					// Recording the calling job makes a second start fail the check above, and
					// lets the finally block tell whether it still owns the recomposer.
					recomposer.runnerJob = callingJob
					recomposer.deriveStateLocked()
				}

				// Changes are kept only while the state is Idle or higher; whatever
				// deriveStateLocked returns is resumed with Unit after the lock is released.
				val unregisterApplyObserver = Snapshot.registerApplyObserver { changed, _ ->
					synchronized(recomposer.stateLock) {
						if (recomposer._state.value >= Recomposer.State.Idle) {
							recomposer.snapshotInvalidations.addAll(changed)
							recomposer.deriveStateLocked()
						} else null
					}?.resume(Unit)
				}

				// Lock-free add to the shared set: retry the compare-and-set until it wins, or
				// stop at once if add returns the same set because the entry is already there.
				while (true) {
					val old = Recomposer._runningRecomposers.value
					val new = old.add(recomposer.recomposerInfo)
					if (old === new || Recomposer._runningRecomposers.compareAndSet(old, new)) break
				}

				try {
					// Changes made while nobody was observing are unknown, so invalidate everything
					synchronized(recomposer.stateLock) {
						recomposer.knownCompositionsLocked()
					}.forEach { it.invalidateAll() }

					@Suppress("UNCHECKED_CAST")
					val block = target as suspend CoroutineScope.(MonotonicFrameClock) -> Unit
					val parentFrameClock = extra as MonotonicFrameClock
					// coroutineScope waits for every child the block launches before the finally
					// block runs.
					coroutineScope {
						block(parentFrameClock)
					}
				} finally {
					unregisterApplyObserver.dispose()
					synchronized(recomposer.stateLock) {
						// Clears the runner only if no other job has taken it over.
						if (recomposer.runnerJob === callingJob) {
							recomposer.runnerJob = null
						}
						recomposer.deriveStateLocked()
					}
					Recomposer.removeRunning(recomposer.recomposerInfo)
				}
			}

		}
	}
}
