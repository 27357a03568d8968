/*
 * Holds eight fixed pieces of Compose UI for club table screens as lambdas in a singleton object,
 * each with an internal getter that returns the field's current value. Only lambda_6 reads
 * anything from outside: it reads the form message. Every other lambda draws the same text and
 * icons each time it runs. The receiver type of each lambda (LazyItemScope, ColumnScope, RowScope
 * or none) sets where it can be called: inside a lazy list item, a column, a row, or any
 * composable. The fields are public mutable vars, so assigning one changes what its getter and
 * every later caller receive.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

object ComposableSingletonsClubTableScreensKt {
    /**
     * Shows a title and a warning about cancelling a game that has not started. lambda_6 repeats
     * the same message text but with the default tone.
     */
    @JvmField
    var lambda_1: @Composable (LazyItemScope.() -> Unit) = {
        SectionTitle(
            "Cancel current game before it starts?",
        )
        Notice(
            "No completed game, statistics or loyalty points will be recorded. Unused points are returned if still valid; previous free-game rewards return to reserved.",
            tone = NoticeTone.WARNING,
        )
    }
    @JvmField
    var lambda_2: @Composable (LazyItemScope.() -> Unit) = {
        SectionTitle(
            "Also advance the current game?",
        )
        Notice(
            "Clicking Cancel unplayed game will save the active game to history, charge the next players and send them to the TV. Loyalty cannot decide this choice.",
            tone = NoticeTone.WARNING,
        )
    }
    /**
     * With maxLines = 1 and Ellipsis, the hint stays on one line, so on a narrow width it ends in
     * an ellipsis instead of wrapping.
     */
    @JvmField
    var lambda_3: @Composable (LazyItemScope.() -> Unit) = {
        IllustratedState(Icons.Outlined.Close)
        UiText(
            text = "Tap the small queue-avatar badge in the top bar.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    /**
     * The null content description leaves this icon without spoken text, while lambda_5 labels the
     * same icon "Remove from queue".
     */
    @JvmField
    var lambda_4: @Composable () -> Unit = {
        UiIcon(Icons.Outlined.Close, null)
    }
    @JvmField
    var lambda_5: @Composable () -> Unit = {
        UiIcon(Icons.Outlined.Close, "Remove from queue")
    }
    @JvmField
    var lambda_6: @Composable (ColumnScope.() -> Unit) = {
        IllustratedState(Icons.Outlined.Close)
        val formMessage = LocalFormMessage.current
        if (formMessage != null) {
            // This error notice appears only when LocalFormMessage gives a non-null message at
            // this point in the composition. The fixed notice below is always shown after it.
            Notice(
                message = formMessage,
                tone = NoticeTone.ERROR,
            )
        }
        Notice(
            message = "No completed game, statistics or loyalty points will be recorded. Unused points are returned if still valid; previous free-game rewards return to reserved.",
        )
    }
    @JvmField
    var lambda_7: @Composable (ColumnScope.() -> Unit) = {
        PanelTitle("Saved to club history")
        SettingsRow(
            Icons.Outlined.CardGiftcard,
            "Loyalty",
            "Only the losing player earns 1 point per MAD 10 paid",
        )
    }
    /**
     * The 8 dp spacer keeps the close icon apart from the label within the row.
     */
    @JvmField
    var lambda_8: @Composable (RowScope.() -> Unit) = {
        UiIcon(Icons.Outlined.Close, null)
        Spacer(Modifier.width(8.dp))
        UiText("Cancel unplayed game")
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

    internal fun getLambda_4(): @Composable () -> Unit {
        return lambda_4
    }

    internal fun getLambda_5(): @Composable () -> Unit {
        return lambda_5
    }

    internal fun getLambda_6(): @Composable (ColumnScope.() -> Unit) {
        return lambda_6
    }

    internal fun getLambda_7(): @Composable (ColumnScope.() -> Unit) {
        return lambda_7
    }

    internal fun getLambda_8(): @Composable (RowScope.() -> Unit) {
        return lambda_8
    }
}
