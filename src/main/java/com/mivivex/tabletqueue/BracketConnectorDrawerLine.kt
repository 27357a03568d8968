/*
 * Draws the connector lines between one column of bracket match cards and the next round's column,
 * as a DrawScope lambda. Next-round slot i is fed by source cards 2i and 2i+1. Each card's
 * vertical center is the header height plus the stacked card-and-gap heights above it.
 */
package com.mivivex.tabletqueue

import androidx.compose.ui.unit.dp

internal class BracketConnectorDrawerLine(
    private val density: androidx.compose.ui.unit.Density,
    private val connectorColor: androidx.compose.ui.graphics.Color,
    private val nextMatchCount: Int,
    private val matchCount: Int,
    private val roundHeaderHeightDp: Float,
    private val cardHeightDp: Float,
    private val cardGapDp: Float
) : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(canvas: androidx.compose.ui.graphics.drawscope.DrawScope) {
        // Sizes arrive as dp floats, and density turns them into pixels so the lines line up with
        // cards laid out in dp.
        val cardHeightPx = cardHeightDp.let { c -> density.run { c.dp.toPx() } }
        val gapPx = cardGapDp.let { g -> density.run { g.dp.toPx() } }
        val headerPx = roundHeaderHeightDp.let { h -> density.run { h.dp.toPx() } }
        for (pairIndex in 0 until nextMatchCount) {
            val srcA = pairIndex * 2
            val srcB = srcA + 1
            // Stops once the first source index runs past the cards present, so extra next-round
            // slots draw nothing.
            if (srcA >= matchCount) break
            val yA = headerPx + srcA * (cardHeightPx + gapPx) + cardHeightPx / 2
            // With an odd matchCount the last card has no partner, so yB repeats yA and only its
            // stub and outgoing line are drawn.
            val yB = if (srcB < matchCount)
                headerPx + srcB * (cardHeightPx + gapPx) + cardHeightPx / 2
            else
                yA
            // Example with density 1, header 40, card 60 and gap 20: pair 1 reads cards 2 and 3 at
            // y 230 and 310, and targets y 150.
            val yTarget = headerPx + pairIndex * (cardHeightPx + gapPx) + cardHeightPx / 2
            val midX = canvas.size.width / 2f
            canvas.drawLine(color = connectorColor, start = androidx.compose.ui.geometry.Offset(0f, yA), end = androidx.compose.ui.geometry.Offset(midX, yA), strokeWidth = 2f, cap = androidx.compose.ui.graphics.StrokeCap.Round)
            if (srcB < matchCount) {
                canvas.drawLine(color = connectorColor, start = androidx.compose.ui.geometry.Offset(0f, yB), end = androidx.compose.ui.geometry.Offset(midX, yB), strokeWidth = 2f, cap = androidx.compose.ui.graphics.StrokeCap.Round)
                canvas.drawLine(color = connectorColor, start = androidx.compose.ui.geometry.Offset(midX, yA), end = androidx.compose.ui.geometry.Offset(midX, yB), strokeWidth = 2f, cap = androidx.compose.ui.graphics.StrokeCap.Round)
            }
            // Starts at the joint's midpoint (270 in the example) and ends at the right edge on
            // the target's center, so it slants whenever the rows differ.
            canvas.drawLine(color = connectorColor, start = androidx.compose.ui.geometry.Offset(midX, (yA + yB) / 2f), end = androidx.compose.ui.geometry.Offset(canvas.size.width, yTarget), strokeWidth = 2f, cap = androidx.compose.ui.graphics.StrokeCap.Round)
        }
    }
}
