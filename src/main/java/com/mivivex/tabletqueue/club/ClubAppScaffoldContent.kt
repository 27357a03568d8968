/*
 * Holds every input the club app page needs and serves as a composable content lambda of shape
 * (PaddingValues) -> Unit, the shape a Material3 Scaffold content slot takes. Each invocation
 * installs the page host and the controller as composition locals and then renders ClubAppBody
 * with the received padding and all stored inputs. Descendants can therefore reach those two
 * objects through LocalClubPageHost and LocalClubController as well as through the explicit
 * parameters.
 */
package com.mivivex.tabletqueue.club

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import android.net.Uri
import com.caltevio.licensing.ProductPackage
import kotlinx.coroutines.CoroutineScope

/**
 * Fields are fixed at construction, so the plain values player, table and currentPackage change
 * only when a new instance is built, whereas the contents of the State and MutableState holders
 * can change without one.
 */
internal class ClubAppScaffoldContent(
    private val pageHost: ClubPageHost,
    private val controller: ClubController,
    private val player: ClubPlayer?,
    private val member: MutableState<Long?>,
    private val table: ClubTable?,
    private val currentPackage: ProductPackage,
    private val tableId: MutableState<String?>,
    private val exportGames: (List<ClubGame>, String) -> Unit,
    private val openPackageSettings: MutableState<Boolean>,
    private val navigationVisit: MutableIntState,
    private val club: State<ClubSnapshot>,
    private val editor: MutableState<ClubPlayer?>,
    private val showPlayerEditor: MutableState<Boolean>,
    private val recordFocusKey: MutableState<String?>,
    private val showTableEditor: MutableState<Boolean>,
    private val restorePreview: MutableState<ClubRestorePreview?>,
    private val fileFeedback: MutableState<FileFeedback?>,
    private val historyVisit: MutableIntState,
    private val tab: MutableIntState,
    private val drawerScope: CoroutineScope,
    private val drawer: DrawerState,
    private val states: State<Map<String, TableState>>,
    private val pending: State<List<PendingCommand>>,
    private val editingTable: MutableState<ClubTable?>,
    private val busy: State<Boolean>,
    private val recoveringClub: State<Boolean>,
    private val unlocked: State<Boolean>,
    private val clubWasUnlocked: MutableState<Boolean>,
    private val backupExport: ManagedActivityResultLauncher<String, Uri?>,
    private val recoveryExport: MutableState<Boolean>,
    private val backupRestore: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : @Composable (
    PaddingValues,
) -> Unit {
    // @Composable on the override lets the body call CompositionLocalProvider and ClubAppBody,
    // which only composable code may call.
    @Composable
    override operator fun invoke(
        padding: PaddingValues,
    ) {
        // The provided values apply only within the trailing lambda, so ClubAppBody and everything
        // it composes see this pageHost and controller, while code outside keeps whatever values
        // those locals had before.
        CompositionLocalProvider(
            LocalClubPageHost provides pageHost,
            LocalClubController provides controller,
        ) {
            // Named arguments tie each field to the parameter of the same name, so this call does
            // not depend on ClubAppBody's parameter order.
            ClubAppBody(
                padding = padding,
                pageHost = pageHost,
                player = player,
                controller = controller,
                member = member,
                table = table,
                currentPackage = currentPackage,
                tableId = tableId,
                exportGames = exportGames,
                openPackageSettings = openPackageSettings,
                navigationVisit = navigationVisit,
                club = club,
                editor = editor,
                showPlayerEditor = showPlayerEditor,
                recordFocusKey = recordFocusKey,
                showTableEditor = showTableEditor,
                restorePreview = restorePreview,
                fileFeedback = fileFeedback,
                historyVisit = historyVisit,
                tab = tab,
                drawerScope = drawerScope,
                drawer = drawer,
                states = states,
                pending = pending,
                editingTable = editingTable,
                busy = busy,
                recoveringClub = recoveringClub,
                unlocked = unlocked,
                clubWasUnlocked = clubWasUnlocked,
                backupExport = backupExport,
                recoveryExport = recoveryExport,
                backupRestore = backupRestore,
            )
        }
    }
}
