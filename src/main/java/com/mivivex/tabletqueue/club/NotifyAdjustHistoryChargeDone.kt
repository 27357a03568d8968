/*
 * Calls onDone at once; being inline, the lambda runs in the caller's context.
 */
package com.mivivex.tabletqueue.club

inline fun notifyAdjustHistoryChargeDone(onDone: () -> Unit) {
    onDone()
}
