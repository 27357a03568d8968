/*
 * Passes an already loaded game removal quote straight to onLoaded.
 */
package com.mivivex.tabletqueue.club

internal suspend fun gameRemovalQuoteLoaded(onLoaded: (GameRemovalQuote) -> Unit, quote: GameRemovalQuote) {
    onLoaded(quote)
}
