/*
 * Lays out a form page inside a BoxWithConstraints as one column with a branded header on top, a
 * scrolling body in the middle and an action bar at the bottom. The body stacks the heading, an
 * optional notice and the caller's content. The busy flag goes to the header, and its negation to
 * the heading, so dismissal is offered only while not busy.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FormPageContentLambda(
    private val busy: Boolean,
    private val footer: @Composable RowScope.() -> Unit,
    private val title: String,
    private val subtitle: String,
    private val onDismiss: () -> Unit,
    private val translateTitle: Boolean,
    private val content: @Composable ColumnScope.() -> Unit,
) {

    /**
     * Example: in a box 800dp high the cap is 576dp, and from about 945dp of height upward it
     * stays at 680dp.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Width is capped at 680dp or 72% of the available height, whichever is smaller.
        val contentModifier = Modifier
            .widthIn(max = minOf(680.dp, scope.maxHeight * 0.72f))
            .fillMaxSize()
            .imePadding()
        // imePadding shrinks the column while the keyboard is open, so the action bar stays above
        // it.
        Column(contentModifier) {
            BrandedHeader(busy)
            // weight(1f) gives the body all height left after header and action bar, so only the
            // body scrolls and the footer stays in view.
            val innerModifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(pageInset)
            Column(innerModifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                DetailHeading(title, subtitle, onDismiss, !busy, translateTitle)
                // The notice appears only when LocalFormMessage holds a non-null message, using
                // the tone from LocalMessageTone.
                val formMsg = LocalFormMessage.current
                if (formMsg != null) {
                    Notice(formMsg, LocalMessageTone.current)
                }
                content()
                // The 8dp spacer keeps the last content item off the action bar when scrolled to
                // the end.
                Spacer(Modifier.height(8.dp))
            }
            ActionBar(footer)
        }
    }
}
