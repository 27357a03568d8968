/*
 * Holds one fixed warning notice for the tournament hub as a ColumnScope lambda in a singleton
 * object, with an internal getter that returns it. The message is passed to ct as an English and a
 * French version, and the WARNING tone applies whichever text is shown.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object ComposableSingletonsClubTournamentHubKt {
    @JvmField
    var lambda_1: @Composable (ColumnScope.() -> Unit) = {
        Notice(
            message = ct(
                "Completed games and their charges stay in History. Assigned matches must finish before the bracket can be deleted.",
                "Les parties termin\u00e9es et leurs tarifs restent dans l\u2019historique. Les rencontres attribu\u00e9es doivent \u00eatre termin\u00e9es avant la suppression."
            ),
            tone = NoticeTone.WARNING,
        )
    }

    internal fun getLambda_1(): @Composable (ColumnScope.() -> Unit) {
        return lambda_1
    }
}
