/*
 * Passes an already loaded history points quote straight to onLoaded.
 */
package com.mivivex.tabletqueue.club

internal suspend fun historyPointsQuoteLoaded(onLoaded: (HistoryPointsQuote) -> Unit, quote: HistoryPointsQuote) {
    onLoaded(quote)
}
