/*
 * Holds one composable lambda, created once as an object field, that shows a fixed small hint line
 * in the current Material theme's body-small text style.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsEmergencyAccessFormKt {
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
            -658504665,
            false,
        @Composable {
                UiText(
                    "5 or 8 digits \u00b7 numbers only",
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        ) as @Composable () -> Unit
}
