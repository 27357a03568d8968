/*
 * Keeps one shared composable lambda that emits no UI, built once through composableLambdaInstance
 * so every caller reuses the same instance.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsHistoryPaymentPageKt {
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
            -686168344,
            false,
        @Composable {
            },
        ) as @Composable () -> Unit
}
