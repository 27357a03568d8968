/*
 * Renders an entry form for emergency access codes, sends a submitted code to the controller's
 * licensing component, and shows whether it was accepted. Input is limited to digits and at most
 * eight characters. The submit button is enabled only for a five-digit code, or for an eight-digit
 * code when the web-sharing config token is not blank. Submitting clears the field and runs the
 * check in a coroutine; while it runs, the submitting flag disables both the field and the button.
 * The result state drives the notice under the button, and any edit to the field resets it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Opts in to the experimental BringIntoViewRequester API. `busy` lets the caller disable the field
 * and button from outside, on top of the form's own submitting flag.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun EmergencyAccessForm(
    c: ClubController,
    busy: Boolean = false
) {
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val density = LocalDensity.current
    // These states are kept across recompositions by remember, but they reset once the form leaves
    // composition.
    var code by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    // Null means there is no outcome to show; true or false selects the success or error notice.
    var result by remember { mutableStateOf<Boolean?>(null) }
    var focused by remember { mutableStateOf(false) }

    val fieldDescription = uiString("Emergency access code")
    // The keyboard inset height in pixels is read here so that it can key the LaunchedEffect
    // below, which restarts whenever the keyboard opens, closes or changes height.
    val imeBottom = WindowInsets.ime.getBottom(density)
    // This is re-read on each recomposition, so the button only accepts eight-digit codes while
    // the token is not blank.
    val ecoEnabled = c.webSharing.config().token.isNotBlank()

    val imeRequester = remember { BringIntoViewRequester() }
    // Keep the focused field visible when the keyboard opens or resizes.
    LaunchedEffect(imeBottom, focused) {
        if (focused) {
            // The pause lets the inset and layout settle before scrolling. If either key changes
            // during the pause, the effect is cancelled and started again.
            delay(150)
            imeRequester.bringIntoView()
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        UiText(
            text = "Emergency access",
            style = MaterialTheme.typography.titleLarge
        )
        UiText(
            text = "Reusable codes restore access even when this tablet is locked, online or offline. One-time codes require internet.",
            style = MaterialTheme.typography.bodyMedium,
            color = muted
        )
        UiText(
            text = "Emergency access code",
            style = MaterialTheme.typography.labelLarge
        )

        OutlinedTextField(
            value = code,
            onValueChange = { raw ->
                code = raw.filter { it in '0'..'9' }.take(8)
                result = null
            },
            modifier = Modifier
                .fillMaxWidth()
                .bringIntoViewRequester(imeRequester)
                .onFocusChanged { focused = it.isFocused }
                .semantics { contentDescription = fieldDescription },
            enabled = !busy && !submitting,
            textStyle = MaterialTheme.typography.headlineSmall.copy(
                letterSpacing = 3.sp,
                textDirection = TextDirection.Ltr
            ),
            supportingText = {
                UiText(text = "5-digit reusable code or 8-digit one-time code")
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = MiviVexTokens.surface,
                unfocusedContainerColor = MiviVexTokens.surface
            )
        )

        PrimaryButton(
            text = if (submitting) "Verifying…" else "Use emergency code",
            modifier = Modifier
                .fillMaxWidth()
                .testTag("emergency-code-submit"),
            // 5-digit codes always work; 8-digit codes only when web sharing is configured.
            enabled = (code.length == 5 || (ecoEnabled && code.length == 8)) && !busy && !submitting,
            icon = Icons.Outlined.Key,
            onClick = {
                val accepted = code
                keyboard?.hide()
                code = ""
                scope.launch {
                    submitting = true
                    result = null
                    // The finally block resets submitting even when useEmergencyCode throws or the
                    // coroutine is cancelled; in that case result stays null.
                    try {
                        result = c.licensing.useEmergencyCode(accepted)
                    } finally {
                        submitting = false
                    }
                }
            }
        )

        // Nothing is shown before the first submission, while a check is running, or after the
        // user edits the field.
        when (result) {
            true -> Notice(
                "Emergency access activated.",
                tone = NoticeTone.SUCCESS
            )

            false -> Notice(
                "Code not accepted. Check the code or contact Baizeworks.",
                tone = NoticeTone.ERROR
            )

            null -> Unit
        }
    }
}
