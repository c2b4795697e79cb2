/*
 * Combines two callbacks chosen by variant: 0 passes target, argument and both parameters as
 * nullable Ints to ChatActivity.onMessageAction, while any other value stores the second parameter
 * into the target array.
 */
package app.tasks

import com.veldato.ChatActivity
import com.veldato.database.entities.Message
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class DelegatingFunction2(val target: Any, val variant: Int, val argument: Any) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        if (variant == 0) return ChatActivity.onMessageAction(target as ChatActivity, argument as Message, p1 as Int?, p2 as Int?)
        else {
            // Stores each folded context element at the running index
            val elements = target as Array<CoroutineContext>
            val index = argument as Ref.IntRef
            // Post-increment writes at the current slot, then advances the shared counter for the
            // next call.
            elements[index.element++] = p2 as CoroutineContext.Element
            return Unit
        }
    }
}
