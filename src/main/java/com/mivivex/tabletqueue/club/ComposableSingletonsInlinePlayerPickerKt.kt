/*
 * Holds two composable lambdas with a RowScope receiver, so they can be passed straight in as
 * row-shaped content. They are built once with composableLambdaInstance and stored as object
 * fields, so each use shares the same instance. One draws a right-aligned back label and the other
 * a cancel label.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

object ComposableSingletonsInlinePlayerPickerKt {
    /**
     * Right-aligned 13sp text capped at two lines, so a long label wraps once and then stops
     * instead of making the row taller.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1595213883,
        false,
        @Composable { _: RowScope ->
            UiText(
                ct("Back to players", "Retour aux joueurs"),
                fontSize = 13.sp,
                textAlign = TextAlign.End,
                maxLines = 2,
            )
            },
        ) as @Composable RowScope.() -> Unit
    /**
     * Plain label using the default text style.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = composableLambdaInstance(
            459049505,
            false,
        @Composable { _: RowScope ->
                UiText(ct("Cancel", "Annuler"))
            },
        ) as @Composable RowScope.() -> Unit
}
