/*
 * Renders an Admin text button whose click checks the typed password with LocalClubAccess.matches.
 * On a match it unlocks admin mode, closes the dialog, opens the ADMIN screen and clears the
 * error. On a mismatch it only sets lastError.
 */
package com.mivivex.tabletqueue

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.mivivex.tabletqueue.club.LocalClubAccess

@Composable
internal fun AdminPasswordButton(
    adminPasswordInput: MutableState<String>,
    adminUnlocked: MutableState<Boolean>,
    showAdminPasswordDialog: MutableState<Boolean>,
    screen: MutableState<TabletScreen>,
    status: MutableState<String>,
    lastError: MutableState<String?>
) {
    // Keyed on the holder objects rather than their values, so the lambda survives recomposition
    // yet still reads current values when clicked.
    val onClick = remember(
        adminPasswordInput,
        adminUnlocked,
        showAdminPasswordDialog,
        screen,
        status,
        lastError
    ) {
        {
            if (LocalClubAccess.matches(adminPasswordInput.value)) {
                adminUnlocked.value = true
                showAdminPasswordDialog.value = false
                screen.value = TabletScreen.ADMIN
                status.value = "Admin mode unlocked"
                lastError.value = null
            } else {
                lastError.value = "Invalid admin password"
            }
        }
    }
    TextButton(onClick = onClick) { Text("Admin") }
}
