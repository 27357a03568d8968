/*
 * Shows a full-width banner announcing a new break record. It has a menu button, a clickable
 * middle area that calls onOpen, and a dismiss button that calls onDismiss. The record's members
 * and table id are resolved against the club snapshot to build the visible summary and the spoken
 * description. When busy is true, a small spinner appears and dismissal is disabled. The
 * composable holds no state of its own and only forwards clicks to the caller's callbacks.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RecordAlertHeader(
    record: BreakRecordNotice,
    club: ClubSnapshot,
    busy: Boolean,
    onMenu: () -> Unit,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The phone flag chooses the smaller minimum height, padding, icon size and title font size
    // used below.
    val phone = phoneLayout()
    // With large font scaling the title may wrap to two lines and the summary line is hidden.
    val largeFont = LocalDensity.current.fontScale > 1.3f
    // Each member is named through nameOf against the club, so two members with names X and Y give
    // "X & Y", and an empty member list gives an empty string.
    val names = record.members.joinToString(" & ") { nameOf(club, it) }
    // A table id that matches no table in the club gives an empty name instead of failing, so the
    // summary can still be built.
    val table = club.tables.firstOrNull { it.id == record.tableId }?.name.orEmpty()
    val syncText = uiString("Synchronizing")
    val recordTitle = ct("New break record", "Nouveau record de break")
    // For example, maxBreak 147 with names "X & Y" at "Table 3" gives "147 · X & Y · Table 3",
    // while an unmatched table leaves a trailing "· ".
    val achievementSummary = "${record.maxBreak} · $names · $table"
    // The spoken description contains the full summary, so screen readers still hear it when large
    // font scaling hides the summary line.
    val openDescription = ct(
        "New break record: $achievementSummary. Open Players.",
        "Nouveau record de break : $achievementSummary. Ouvrir les joueurs.",
    )
    // The background comes before statusBarsPadding, so the colour fills the status bar inset
    // while the content sits below it.
    Row(
        Modifier
            .fillMaxWidth()
            .background(MiviVexTokens.Achievement)
            .statusBarsPadding()
            .heightIn(min = if (phone) 56.dp else 72.dp)
            .padding(horizontal = if (phone) 8.dp else 16.dp, vertical = 4.dp)
            .testTag("record-alert-header"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The menu button keeps a fixed 48dp touch target.
        IconButton(onClick = onMenu, modifier = Modifier.size(48.dp), content = ComposableSingletonsRecordAlertHeaderKt.lambda_1)
        // weight(1f) gives this area the width left between the two fixed 48dp buttons, and
        // clipping before clickable keeps the ripple inside the rounded shape.
        Row(
            Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable(
                    role = Role.Button,
                    onClick = onOpen,
                )
                .testTag("record-header-open")
                .semantics(mergeDescendants = false) {
                    contentDescription = openDescription
                    // A polite live region lets accessibility services announce changes to this
                    // description without interrupting current speech.
                    liveRegion = LiveRegionMode.Polite
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description of its own because the enclosing area already describes
            // it.
            UiIcon(
                Icons.Outlined.EmojiEvents,
                null,
                Modifier.size(if (phone) 22.dp else 26.dp),
                amber,
            )
            // Weighting the text column makes long text end in an ellipsis rather than push the
            // spinner out of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                UiText(
                    recordTitle,
                    color = amber,
                    fontSize = if (phone) 14.sp else 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = if (largeFont) 2 else 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (!largeFont) {
                    UiText(
                        achievementSummary,
                        color = amber,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        translate = false,
                    )
                }
            }
            // The spinner carries its own "Synchronizing" description, so its state is announced
            // separately from the open action.
            if (busy) {
                CircularProgressIndicator(
                    Modifier
                        .size(14.dp)
                        .semantics(mergeDescendants = false) { contentDescription = syncText },
                    color = amber,
                    strokeWidth = 2.dp,
                )
            }
        }
        // enabled = !busy keeps the banner from being dismissed while synchronizing is in
        // progress.
        IconButton(
            onClick = onDismiss,
            Modifier.size(48.dp).testTag("record-header-dismiss"),
            enabled = !busy,
            content = ComposableSingletonsRecordAlertHeaderKt.lambda_2,
        )
    }
}
