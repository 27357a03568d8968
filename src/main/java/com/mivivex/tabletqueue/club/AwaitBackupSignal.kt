/*
 * Suspends the caller until one value is received from backupSignals, then discards that value.
 */
package com.mivivex.tabletqueue.club

suspend fun ClubController.awaitBackupSignal() {
    backupSignals.receive()
}
