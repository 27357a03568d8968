/*
 * Shows a subscription package's title next to a capacity label, and stacks them when the
 * available width is narrow. PackageUpgradeContent holds the package and a ready-made capacity
 * string. Its invoke runs inside a BoxWithConstraints scope so it can read maxWidth.
 * PackageUpgradeCurrent and PackageUpgradeList build that string from tableLimit and render each
 * instance through invoke.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.caltevio.licensing.ProductPackage

internal class PackageUpgradeContent(
    private val productPackage: ProductPackage,
    private val capacity: String
) {
    /**
     * As both an extension on BoxWithConstraintsScope and a member of this class, invoke needs
     * both receivers, which callers supply with with(...) inside BoxWithConstraints.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Stack title and capacity when the available width is narrow for the current font scale
        if (maxWidth < 300.dp * LocalDensity.current.fontScale) {
            // At a font scale of 1.5 the threshold is 450.dp, so a 400.dp box takes this stacked
            // branch and a 500.dp box gets the row.
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                UiText(
                    text = productPackage.title,
                    modifier = Modifier.semantics {
                        heading()
                    },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                UiText(
                    text = capacity,
                    color = burgundy,
                    fontWeight = FontWeight.SemiBold
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The weight gives the title the width left after the capacity label is measured,
                // so a long title wraps instead of pushing the label out.
                UiText(
                    text = productPackage.title,
                    modifier = Modifier
                        .weight(1f)
                        .semantics { heading() },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                UiText(
                    text = capacity,
                    color = burgundy,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

// The current package with the number of tables active now.
@Composable
internal fun PackageUpgradeCurrent(plan: ProductPackage, activeTables: Int) {
    BoxWithConstraints(Modifier.padding(16.dp)) {
        // A null tableLimit means no cap, so only the count shows; with tableLimit 5 and 3 active
        // tables the label reads "3 of 5 tables active".
        with(PackageUpgradeContent(plan, if (plan.tableLimit == null) "$activeTables tables active" else "$activeTables of ${plan.tableLimit} tables active")) { invoke() }
    }
}

// The packages above the current one, each with its table allowance.
@Composable
internal fun PackageUpgradeList(plan: ProductPackage) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Relies on enum declaration order: only entries after plan are listed, and for the last
        // entry the column stays empty.
        ProductPackage.entries.filter { it.ordinal > plan.ordinal }.forEach { upgrade ->
            BoxWithConstraints {
                // Each package gets its own BoxWithConstraints, so the layout choice follows that
                // item's width.
                with(PackageUpgradeContent(upgrade, if (upgrade.tableLimit == null) "Unlimited tables" else "Up to ${upgrade.tableLimit} active tables")) { invoke() }
            }
        }
    }
}
