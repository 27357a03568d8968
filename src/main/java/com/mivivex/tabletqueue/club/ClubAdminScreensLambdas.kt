/*
 * Defines fixed composable lambdas for club admin lists and sheets: a section title, empty states
 * and status notices. Most take LazyItemScope so they can be passed directly as lazy-list item
 * content. lockClubSheetContent takes ColumnScope instead, for a column-based sheet body. The
 * lambdas hold no state, and most pass ct an English string followed by a French one.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.runtime.Composable

/**
 * Header for the history list that tells the user to pick a table before completed games are
 * shown.
 */
private val clubAdminScreensLambda1: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(
        title = ct("History", "Historique"),
        subtitle = ct(
            "Choose a table to view completed games",
            "Choisissez une table pour consulter les parties terminées",
        ),
    )
}

/**
 * Same text as legacyRecoveryWarningItem, but shown with ERROR tone instead of WARNING.
 */
private val clubAdminScreensLambda2: @Composable LazyItemScope.() -> Unit = {
    Notice(
        message = "Recovered scores are available. Earlier charges and points balances were not saved on the TVs; financial totals are incomplete.",
        tone = NoticeTone.ERROR,
    )
}

/**
 * No tone is passed, so whatever default Notice declares applies here.
 */
private val clubAdminScreensLambda3: @Composable LazyItemScope.() -> Unit = {
    Notice(
        message = ct(
            "Each table has its own completed-game history. Choose a table to view dates and results.",
            "Chaque table possède son historique. Choisissez une table pour consulter les dates et résultats.",
        ),
    )
}

/**
 * Internal so other screens can add it as a list item. Its message matches clubAdminScreensLambda2
 * word for word, and only the tone differs, so a wording change needs to be made in both.
 */
internal val legacyRecoveryWarningItem: @Composable LazyItemScope.() -> Unit = {
    Notice(
        message = "Recovered scores are available. Earlier charges and points balances were not saved on the TVs; financial totals are incomplete.",
        tone = NoticeTone.WARNING,
    )
}

/**
 * Offline notice that pairs WARNING tone with the WifiOff icon and says records synced earlier
 * stay readable.
 */
private val clubAdminScreensLambda5: @Composable LazyItemScope.() -> Unit = {
    Notice(
        message = ct(
            "Live synchronization is unavailable. Previously synchronized records remain readable.",
            "Synchronisation indisponible. Les résultats déjà enregistrés restent consultables.",
        ),
        tone = NoticeTone.WARNING,
        icon = Icons.Outlined.WifiOff,
    )
}

/**
 * Lock sheet body: statements run top to bottom in the column, so the Lock illustration appears
 * above the password notice.
 */
internal val lockClubSheetContent: @Composable ColumnScope.() -> Unit = {
    IllustratedState(Icons.Outlined.Lock)
    Notice(
        message = ct(
            "Leaving Club or pausing the app also requires the admin password next time.",
            "Quitter le Club ou mettre l’app en pause demandera aussi le mot de passe à votre retour.",
        ),
    )
}

/**
 * Empty-state item for a date and table filter that matches no completed regular games.
 */
internal val noGamesInPeriodItem: @Composable LazyItemScope.() -> Unit = {
    Notice(
        message = ct(
            "No completed regular games in this period. Try another date or table.",
            "Aucune partie classique terminée sur cette période. Choisissez une autre date ou table.",
        ),
    )
}

/**
 * Uses ctCurrency rather than ct, and the text names MAD directly. For example, a free game adds
 * MAD 0, and a tournament frame is priced at the played table's saved rate.
 */
internal val revenueRulesItem: @Composable LazyItemScope.() -> Unit = {
    Notice(
        message = ctCurrency(
            "New games use their saved table price. Older games retain their previous estimate. Free games contribute MAD 0. Tournament frames use the played table’s saved price and earn no loyalty points. Average duration excludes games with no recorded timer.",
            "Les nouvelles parties utilisent leur tarif enregistré. Les anciennes conservent leur estimation. Les parties gratuites comptent pour 0 MAD. Les manches de tournoi suivent le tarif enregistré de la table jouée, sans points de fidélité. La durée moyenne exclut les parties sans durée enregistrée.",
        ),
    )
}
