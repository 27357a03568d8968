/*
 * Holds three fixed warning notices about the link to the TV. Each is a LazyItemScope lambda, so
 * it can sit inside a lazy list item. Each is stored as a mutable field with an internal getter
 * that returns the field's current value.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsEasyTableScreenKt {
    @JvmField
    var lambda_1: @Composable (LazyItemScope.() -> Unit) = {
        Notice(
            message = "Waiting for the TV to confirm the last action. It is safe to leave this screen.",
            tone = NoticeTone.WARNING,
        )
    }
    /**
     * Only this notice passes an English and a French version through ct. The other two pass a
     * single English string straight to Notice.
     */
    @JvmField
    var lambda_2: @Composable (LazyItemScope.() -> Unit) = {
        Notice(
            message = ct(
                "TV disconnected. Reconnect to start or change a game.",
                "T\u00e9l\u00e9viseur d\u00e9connect\u00e9. Reconnectez-le pour lancer ou modifier une partie."
            ),
            tone = NoticeTone.WARNING,
        )
    }
    @JvmField
    var lambda_3: @Composable (LazyItemScope.() -> Unit) = {
        Notice(
            message = "The TV has confirmed the game, but its scoreboard has not opened yet. This view will update when ready.",
            tone = NoticeTone.WARNING,
        )
    }

    internal fun getLambda_1(): @Composable (LazyItemScope.() -> Unit) {
        return lambda_1
    }

    internal fun getLambda_2(): @Composable (LazyItemScope.() -> Unit) {
        return lambda_2
    }

    internal fun getLambda_3(): @Composable (LazyItemScope.() -> Unit) {
        return lambda_3
    }
}
