/*
 * Shows the product package from LocalProductPackage as a short summary and as a settings page
 * where the user picks which tables stay active. A null tableLimit means unlimited tables. In that
 * case every checkbox is shown checked and disabled, and saving is disabled. Otherwise the page
 * keeps a local selection, seeded from controller.licensing.requestedTableIds(). The selection is
 * sent to controller.choosePlanTables only when the save button is pressed.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.caltevio.licensing.LocalProductPackage

@Composable
fun PackageSummary(c: ClubController) {
    val plan = LocalProductPackage.current
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        UiText("${plan.title} package", style = MaterialTheme.typography.titleMedium)
        // The count comes from the table IDs licensing reports as requested, so it reflects saved
        // state rather than the settings page's unsaved selection.
        UiText(
            if (plan.tableLimit == null) "Unlimited tables" else "${c.licensing.requestedTableIds().size} of ${plan.tableLimit} tables active",
            color = muted,
        )
    }
}

@Composable
fun PackageSettingsPage(club: ClubSnapshot, controller: ClubController, busy: Boolean, onBack: () -> Unit) {
    val plan = LocalProductPackage.current
    val tables = club.tables
    // The selection is remembered per package and per list of table IDs, so it survives
    // recomposition. If the package or the table set changes, unsaved edits are dropped and the
    // selection is reseeded from licensing.
    var selected by remember(plan, tables.map { it.id }) {
        mutableStateOf(controller.licensing.requestedTableIds())
    }
    FormPage(
        "Package & active tables", plan.title, busy, onBack,
        footer = {
            PrimaryButton(
                "Save active tables", { controller.choosePlanTables(selected) },
                Modifier.fillMaxWidth(),
                !busy && plan.tableLimit != null,
                Icons.Outlined.CheckCircle,
            )
        },
    ) {
        UiText(
            if (plan.tableLimit == null) "Unlimited tables" else "Up to ${plan.tableLimit} active tables",
            style = MaterialTheme.typography.headlineSmall,
        )
        if (plan.tableLimit != null) {
            // This counts the local selection, so it updates as boxes are toggled, before anything
            // is saved.
            UiText("${selected.size} of ${plan.tableLimit} tables active", color = muted)
        }
        Notice(
            if (plan.fullScoreboard) {
                "Full scoreboard, waiting queue, tournaments and loyalty. Online access is a separate annual add-on."
            } else {
                "Starter includes one active table, a tablet-only waiting queue, a simplified scoreboard, local players, statistics, history and backups."
            },
        )
        UiText("Inactive tables and their saved games are kept. Selecting a different table pauses access on the previous TV.", color = muted)
        tables.forEach { table ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // A box is enabled when its table is already selected, when there is room under
                // the limit, or when the limit is 1. For example, with a limit of 2 and {A, B}
                // selected, C is disabled while A and B can still be unchecked.
                Checkbox(
                    checked = plan.tableLimit == null || table.id in selected,
                    // Single-table plans swap the selection; other plans stop adding once the limit is reached.
                    onCheckedChange = {
                        selected = when {
                            // With a limit of 1, checking B while {A} is selected yields {B}
                            // rather than {A, B}.
                            it && plan.tableLimit == 1 -> setOf(table.id)
                            // When the limit is already reached, checking another table leaves the
                            // selection unchanged.
                            it && plan.tableLimit != null && selected.size >= plan.tableLimit!! -> selected
                            it -> selected + table.id
                            else -> selected - table.id
                        }
                    },
                    modifier = Modifier.testTag("plan-table-${table.id}"),
                    enabled = !busy && plan.tableLimit != null && (table.id in selected || selected.size < plan.tableLimit!! || plan.tableLimit == 1),
                )
                UiText(table.name, Modifier.weight(1f).padding(top = 12.dp))
            }
        }
        UiText("Contact vendor.example to change your package. Subscription validity is managed separately.", color = muted)
        Divider(color = line)
        // The emergency access form shares the page's busy flag, so its inputs are locked while a
        // save is in progress.
        EmergencyAccessForm(controller, busy)
    }
}
