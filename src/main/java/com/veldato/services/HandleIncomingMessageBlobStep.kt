/*
 * Declares a private suspending TorService extension with an empty body.
 */
package com.veldato.services

private suspend fun TorService.handleIncomingMessageBlobStep() {
}
