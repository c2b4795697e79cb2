package com.veldato.services

import java.util.concurrent.ConcurrentHashMap

/** Where each contact's message download stands (DOWNLOADING or FAILED), while there is one. */
object DownloadStateManager {
    private val states = ConcurrentHashMap<Long, String>()

    fun getState(contactId: Long): String? = states[contactId]

    fun setState(contactId: Long, state: String?) {
        if (state == null) states.remove(contactId) else states[contactId] = state
    }
}
