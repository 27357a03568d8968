/*
 * Holds seven composable lambdas, each built once through composableLambdaInstance and kept as an
 * object field, so callers reuse one instance rather than making a new lambda on each use. Most
 * draw a single outlined icon through UiIcon: menu, back, search, clear and close. One draws
 * nothing.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object `ComposableSingletons$MiviVexDesignKt` {
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
            -1100776501,
            false,
        @Composable {
                // Only this icon sets an explicit 28dp size and a white tint. The others leave
                // size and tint to UiIcon, except the search icon's tint. Its description passes
                // both strings to ct, while the other descriptions are single English literals.
                UiIcon(Icons.Outlined.Menu, ct("Open tables menu", "Ouvrir le menu des tables"), Modifier.size(28.dp), Color.White)
            },
        ) as @Composable () -> Unit
    internal val `lambda-2`: @Composable () -> Unit = composableLambdaInstance(
            2130459301,
            false,
        @Composable {
                UiIcon(Icons.AutoMirrored.Outlined.ArrowBack, "Back")
            },
        ) as @Composable () -> Unit
    internal val `lambda-3`: @Composable () -> Unit = composableLambdaInstance(
            -1611770573,
            false,
        @Composable {
                // A null content description marks the search icon as decorative, so accessibility
                // services skip it.
                UiIcon(Icons.Outlined.Search, null, tint = muted)
            },
        ) as @Composable () -> Unit
    internal val `lambda-4`: @Composable () -> Unit = composableLambdaInstance(
            2010380634,
            false,
        @Composable {
                UiIcon(Icons.Outlined.Close, "Clear search")
            },
        ) as @Composable () -> Unit
    /**
     * Emits nothing when invoked.
     */
    internal val `lambda-5`: @Composable () -> Unit = composableLambdaInstance(
            -843626229,
            false,
        @Composable {
            },
        ) as @Composable () -> Unit
    /**
     * Same icon and description as lambda-7, but kept as a separate instance with its own key.
     */
    internal val `lambda-6`: @Composable () -> Unit = composableLambdaInstance(
            423484558,
            false,
        @Composable {
                UiIcon(Icons.Outlined.Close, "Close")
            },
        ) as @Composable () -> Unit
    internal val `lambda-7`: @Composable () -> Unit = composableLambdaInstance(
            -789334428,
            false,
        @Composable {
                UiIcon(Icons.Outlined.Close, "Close")
            },
        ) as @Composable () -> Unit
}
