/*
 * Renders a tablet subscription's status as a collapsible drawer card, a contact link and an
 * expiry banner. Each part reads flags from a TabletSubscription. Text with a "{0}" placeholder is
 * first looked up through uiString and only then has its number or date filled in, so translations
 * keep the placeholder. The card reads LocalClubLanguage only to pick the locale for short dates,
 * and keeps its open or closed state in rememberSaveable.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDone
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.ranges.coerceAtLeast

/**
 * Uses the singular key only when the value is exactly 1, so 0 and every larger number take the
 * plural form, e.g. 0 gives "{0} days" filled as "0 days".
 */
@Composable
private fun durationUnit(value: Long, one: String, many: String): String =
    uiString(if (value == 1L) one else many).replace("{0}", value.toString())

@Composable
fun subscriptionCountdown(remainingMillis: Long): String {
    // Rounds up to whole minutes, and the floor of 1 ms means zero or negative input still reads
    // "1 minute". For example, 61_000 ms gives (61_000 + 59_999) / 60_000 = 2, and 1 ms gives 1.
    val minutes = (remainingMillis.coerceAtLeast(1L) + 59_999) / 60_000
    // Hours and days are floor divisions of the rounded-up minutes: 1_500 minutes gives 25 hours,
    // which gives 1 day with 1 hour left over.
    val hours = minutes / 60
    val days = hours / 24
    // Shows only the largest non-zero unit and the one below it, and leaves out the second unit
    // when it is zero. So 48 hours reads "2 days" rather than "2 days · 0 hours", and minutes are
    // never shown once days exist.
    return uiString("Online access expires in {0}").replace("{0}",
        if (days > 0) {
            durationUnit(days, "{0} day", "{0} days") +
                ((hours % 24).takeIf { it > 0 }?.let { " · ${durationUnit(it, "{0} hour", "{0} hours")}" }.orEmpty())
        } else if (hours > 0) {
            durationUnit(hours, "{0} hour", "{0} hours") +
                ((minutes % 60).takeIf { it > 0 }?.let { " · ${durationUnit(it, "{0} minute", "{0} minutes")}" }.orEmpty())
        } else durationUnit(minutes, "{0} minute", "{0} minutes")
    )
}

@Composable
internal fun SubscriptionContact(onDark: Boolean = false) {
    // Read during composition because the onClick lambda cannot read a composition local itself.
    val uriHandler = LocalUriHandler.current
    // The zero horizontal padding lines the label up with the text around it, and onDark switches
    // the label colour for the dark header background.
    TextButton(
        onClick = { uriHandler.openUri("https://club-vendor.example/account/subscription") },
        colors = ButtonDefaults.textButtonColors(
            contentColor = if (onDark) MiviVexTokens.surface else burgundy),
        contentPadding = PaddingValues(horizontal = 0.dp)) { UiText("Subscription details") }
}

@Composable
internal fun DrawerSubscriptionCard(subscription: TabletSubscription) {
    // Starts collapsed, and rememberSaveable keeps the choice across recomposition and activity
    // recreation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val language = LocalClubLanguage.current
    // Only "fr" and "ar" get their own locale and every other value falls back to English; the
    // locale affects only the short date formats below.
    val locale = when (language) { "fr" -> Locale.FRENCH; "ar" -> Locale("ar"); else -> Locale.ENGLISH }
    // The first matching branch wins, so superadmin, trial and lifetime flags outrank billing and
    // expiry fields. An expired subscription that still has a billingStatus and positive remaining
    // time asks the user to reconnect, and a null remainingMillis counts as 0.
    val compactPlan = when {
        subscription.superadminAccess -> "Superadmin access"
        subscription.trial -> "10-day free trial"
        subscription.lifetime -> "Lifetime app access"
        subscription.billingInterval == "year" && !subscription.expired -> "10-year subscription"
        subscription.monthly && !subscription.expired -> "Professional monthly"
        subscription.expired && subscription.billingStatus != null &&
            (subscription.remainingMillis ?: 0L) > 0 -> "Connect to refresh access"
        subscription.expired -> "App access restricted"
        subscription.state == "emergency" -> "Temporary app access"
        else -> "Awaiting activation"
    }
    // Trial days follow the same first-match order. As worked numbers, 1 ms gives 1 day, exactly
    // 86_400_000 gives 1, one more millisecond gives 2, and null gives 0.
    val compactOnline = when {
        // Remaining trial time rounded up to whole days.
        subscription.trial -> uiString("Your free trial — {0} days remaining").replace("{0}",
            (((subscription.trialRemainingMillis ?: 0L) + 86_399_999) / 86_400_000).toString())
        // For monthly plans with online access included, the date comes from expiresAt rather than
        // onlineExpiresAt, because app and online access end together.
        subscription.monthly && subscription.onlineIncluded && subscription.expiresAt != null ->
            uiString("Apps + online until {0}").replace("{0}",
                DateFormat.getDateInstance(DateFormat.SHORT, locale).format(Date(subscription.expiresAt)))
        subscription.onlineIncluded -> uiString("Online access included")
        subscription.onlineExpired -> uiString("Online access expired")
        subscription.onlineExpiresAt != null -> uiString("Online until {0}").replace("{0}",
            DateFormat.getDateInstance(DateFormat.SHORT, locale).format(Date(subscription.onlineExpiresAt)))
        else -> uiString("Online access optional")
    }
    // The test tag lets UI tests find the card.
    Surface(Modifier.fillMaxWidth().testTag("drawer-access-card"), RoundedCornerShape(16.dp), MiviVexTokens.header) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                UiIcon(Icons.Outlined.VerifiedUser, null, Modifier.size(20.dp), tint = MiviVexTokens.gold)
                // compactPlan is passed as an untranslated key, while compactOnline is already
                // resolved through uiString, which is why its UiText passes translate = false.
                UiText(compactPlan, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, color = MiviVexTokens.surface)
                IconButton(
                    onClick = { expanded = !expanded },
                    modifier = Modifier.size(48.dp).testTag("access-details-toggle")) {
                    UiIcon(if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                        contentDescription = if (expanded) "Hide access details" else "Show access details",
                        modifier = Modifier.size(22.dp), tint = MiviVexTokens.surface)
                }
            }
            Row(Modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The cloud icon depends only on onlineExpired, not on which text branch was
                // chosen.
                UiIcon(if (subscription.onlineExpired) Icons.Outlined.CloudOff else Icons.Outlined.CloudDone,
                    null, Modifier.size(16.dp), tint = MiviVexTokens.surface)
                UiText(compactOnline, style = MaterialTheme.typography.bodySmall, color = MiviVexTokens.surface, translate = false)
            }
            // The details are composed only while expanded, so their texts and buttons are not in
            // the tree when collapsed.
            if (expanded) {
                Divider(Modifier.padding(vertical = 8.dp), color = MiviVexTokens.surface.copy(alpha = 0.25f))
                // For lifetime plans this line appears in addition to onlineText, not instead of
                // it.
                if (subscription.lifetime) UiText("No expiry date", style = MaterialTheme.typography.bodyMedium, color = MiviVexTokens.surface)
                // cardlessTrial is checked before monthly, so a trial that is also flagged monthly
                // gets the trial wording.
                val onlineText = if (subscription.cardlessTrial) {
                    "Try all club features during your free trial. Choose a plan afterward."
                } else if (subscription.monthly) {
                    "Subscription access requires renewal. Reporting after the trial depends on your plan or annual add-on."
                } else {
                    "Online access expiry does not affect your app or local records."
                }
                UiText(onlineText, style = MaterialTheme.typography.bodySmall, color = MiviVexTokens.surface)
                // Cardless trials get a purchase button, and every other plan gets
                // SubscriptionContact with onDark true to match the header colour.
                if (subscription.cardlessTrial) {
                    val uriHandler = LocalUriHandler.current
                    UiText("No automatic charge at trial expiry. Choose a plan when you are ready.",
                        style = MaterialTheme.typography.bodySmall, color = MiviVexTokens.surface)
                    TextButton(onClick = { uriHandler.openUri("https://club-vendor.example/purchase") }) {
                        UiText("Start subscription")
                    }
                } else SubscriptionContact(onDark = true)
            }
        }
    }
}

@Composable
internal fun LicenseExpiryNotice(subscription: TabletSubscription) {
    // Nothing is composed unless access is expiring or online access has already expired.
    if (!subscription.expiring && !subscription.onlineExpired) return
    // The polite live region makes accessibility services announce the banner when it changes,
    // without interrupting speech already in progress.
    Surface(
        modifier = Modifier.fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Polite },
        color = MiviVexTokens.errorContainer) {
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            UiIcon(Icons.Outlined.NotificationsActive, null, tint = MiviVexTokens.error)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Each branch here already resolves its text through uiString or
                // subscriptionCountdown, so localize is false.
                UiText(
                    when {
                        subscription.cardlessTrial -> uiString("Your trial ends soon")
                        subscription.monthly -> uiString("Monthly access expires soon")
                        // This branch requires onlineRemainingMillis to be non-null whenever the
                        // subscription is expiring, not online-expired, and neither a cardless
                        // trial nor monthly; a null value throws here.
                        !subscription.onlineExpired -> subscriptionCountdown(subscription.onlineRemainingMillis!!)
                        else -> uiString("Online access expired")
                    },
                    style = MaterialTheme.typography.titleSmall,
                    color = MiviVexTokens.error,
                    fontWeight = FontWeight.Bold,
                    translate = false)
                // Any subscription that is neither a cardless trial nor monthly gets the
                // lifetime-access body, whether its online access is expiring or already expired.
                UiText(
                    when {
                        subscription.cardlessTrial ->
                            "Choose a plan on CalteVio.com to keep starting games. Your saved records are kept."
                        subscription.monthly ->
                            "Manage your subscription to check app and reporting access."
                        else ->
                            "Your lifetime app access continues. Renew online access at CalteVio.com."
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MiviVexTokens.error)
            }
        }
    }
}
