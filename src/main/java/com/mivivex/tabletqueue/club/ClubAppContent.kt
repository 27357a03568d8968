/*
 * Renders the club app's root content. When license enforcement is on and the license is inactive,
 * it shows a license screen. Otherwise it draws a full-size box with the paper background and
 * passes every held state, launcher and callback on to ClubAppBoxContent. Most inputs are held as
 * State or MutableState holders rather than read values, so each read happens where it is used and
 * recomposes only that code.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.caltevio.licensing.ProductPackage
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing the composable function type lets an instance go anywhere a composable lambda is
 * expected. player, table and currentPackage are plain values fixed at construction, so changing
 * them needs a new instance.
 */
internal class ClubAppContent(
    private val enforceLicense: Boolean,
    private val controller: ClubController,
    private val licenseActive: State<Boolean>,
    private val busy: State<Boolean>,
    private val drawer: DrawerState,
    private val club: State<ClubSnapshot>,
    private val states: State<Map<String, TableState>>,
    private val pending: State<List<PendingCommand>>,
    private val tableId: MutableState<String?>,
    private val drawerScope: CoroutineScope,
    private val pageHost: ClubPageHost,
    private val tab: MutableIntState,
    private val member: MutableState<Long?>,
    private val recordFocusKey: MutableState<String?>,
    private val showPlayerEditor: MutableState<Boolean>,
    private val showTableEditor: MutableState<Boolean>,
    private val openPackageSettings: MutableState<Boolean>,
    private val restorePreview: MutableState<ClubRestorePreview?>,
    private val fileFeedback: MutableState<FileFeedback?>,
    private val navigationVisit: MutableIntState,
    private val historyVisit: MutableIntState,
    private val editingTable: MutableState<ClubTable?>,
    private val subscription: State<TabletSubscription>,
    private val recoveringClub: State<Boolean>,
    private val snackbar: SnackbarHostState,
    private val player: ClubPlayer?,
    private val table: ClubTable?,
    private val currentPackage: ProductPackage,
    private val exportGames: (List<ClubGame>, String) -> Unit,
    private val editor: MutableState<ClubPlayer?>,
    private val unlocked: State<Boolean>,
    private val clubWasUnlocked: MutableState<Boolean>,
    private val backupExport: ManagedActivityResultLauncher<String, Uri?>,
    private val recoveryExport: MutableState<Boolean>,
    private val backupRestore: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The license is checked only when enforceLicense is true. For example,
        // enforceLicense=true with licenseActive=false shows the license screen, while
        // enforceLicense=false with licenseActive=false goes straight to the main content. Reading
        // licenseActive.value here lets a change in the license switch branches on recomposition.
        if (enforceLicense && !licenseActive.value) {
            LicenseAccessScreen(
                c = controller,
                busy = busy.value,
            )
            // Returning here keeps all of the club UI out of composition while access is locked.
            return
        }
        // The arguments are passed by position, so their order must match ClubAppBoxContent's
        // parameters. Swapping two of the same type, such as navigationVisit and historyVisit or
        // showPlayerEditor and showTableEditor, would still compile but would mix up their
        // behaviour.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(paper),
            contentAlignment = Alignment.TopCenter,
            content = { ClubAppBoxContent(
                drawer,
                club,
                states,
                pending,
                tableId,
                drawerScope,
                pageHost,
                tab,
                member,
                controller,
                recordFocusKey,
                showPlayerEditor,
                showTableEditor,
                openPackageSettings,
                restorePreview,
                fileFeedback,
                navigationVisit,
                historyVisit,
                editingTable,
                subscription,
                busy,
                recoveringClub,
                snackbar,
                player,
                table,
                currentPackage,
                exportGames,
                editor,
                unlocked,
                clubWasUnlocked,
                backupExport,
                recoveryExport,
                backupRestore
            ) },
        )
    }
}
