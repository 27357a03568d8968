/*
 * Supplies the content of a row with two equally weighted buttons for a recovered-sync prompt, and
 * both are disabled while working is true. Cancel just clears the shared resumeRecovered flag.
 * Resume sync hands a flag-clearing callback to ClubController.allowRecoveredPublication, so the
 * flag drops only when the controller runs that callback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class ResumeCancelButtons(
    private val working: Boolean,
    private val resumeRecovered: MutableState<Boolean>,
    private val controller: ClubController,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        val invoke: @Composable RowScope.() -> Unit =
            {
                OutlineButton(
                    "Cancel",
                    remember {
                        {
                            resumeRecovered.value = false
                        }
                    },
                    enabled = !working,
                    modifier = Modifier.weight(1f),
                )
                PrimaryButton(
                    "Resume sync",
                    {
                        controller.allowRecoveredPublication {
                            resumeRecovered.value = false
                        }
                    },
                    enabled = !working,
                    modifier = Modifier.weight(1f),
                )
            }
        invoke(p1)
    }
}
