package coroutines

import kotlinx.coroutines.launch as launchJob
import kotlinx.coroutines.withTimeoutOrNull as withTimeout

// kotlinx.coroutines' scope, job and builders under their renamed package.

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope

typealias Signal = kotlinx.coroutines.Job

fun kotlinx.coroutines.CoroutineScope.launch(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
    launchJob(block = block)

suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T? =
    withTimeout(timeMillis, block)
