/*
 * Shows a language button that opens a dropdown of three fixed language codes and passes a new
 * choice back to the caller. The caller owns the current language and passes it in as language.
 * The composable keeps only whether the menu is open. Tapping the entry that is already selected
 * closes the menu without calling onSelect.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ActivationLanguageMenu(
    language: String,
    onSelect: (String) -> Unit
) {
    // The open or closed flag is remembered local state, so it survives recomposition but resets
    // when this composable leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Each pair holds the code that is matched against language and the name shown to the user.
    val options = listOf("en" to "English", "fr" to "Français", "ar" to "العربية")

    // The Box wraps both the button and the menu so the DropdownMenu is anchored to the button's
    // position.
    Box(contentAlignment = Alignment.TopStart) {
        FilledTonalButton(
            onClick = { expanded = true },
            modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("activation-language"),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = Color(0xFF081924),
                contentColor = Color(0xFFF6EEE2)
            ),
            contentPadding = PaddingValues(horizontal = 10.dp)
        ) {
            // The label is used only as the globe icon's content description, so screen readers
            // have a name for the button.
            val languageLabel = uiString("Language")
            Icon(
                imageVector = Icons.Outlined.Language,
                contentDescription = languageLabel,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            // A code not in options falls back to the label "English". For example, language "de"
            // shows English on the button, but no menu item is then bold or checked.
            UiText(
                options.firstOrNull { it.first == language }?.second ?: "English",
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The chevron is decorative, so it has no content description.
            Icon(
                imageVector = Icons.Outlined.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
        // Surface and onSurface are overridden only inside this scope, which gives the menu a
        // light background without changing the theme elsewhere.
        MaterialTheme(
            colorScheme = MaterialTheme.colorScheme.copy(
                surface = Color(0xFFF6EEE2),
                onSurface = Color(0xFF071722)
            )
        ) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier
                    .width(244.dp)
                    .testTag("activation-language-menu")
            ) {
                // Each item's test tag includes its code, for example "activation-language-fr", so
                // tests can pick a single language.
                options.forEach { (code, name) ->
                    DropdownMenuItem(
                        text = {
                            UiText(
                                name,
                                color = Color(0xFF071722),
                                fontWeight = if (code == language) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        onClick = {
                            expanded = false
                            if (language != code) {
                                // The menu closes on every tap, but onSelect fires only when the
                                // tapped code differs from the current language, so reselecting is
                                // a no-op for the caller.
                                onSelect(code)
                            }
                        },
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .testTag("activation-language-$code"),
                        leadingIcon = {
                            UiText(code.uppercase(), color = Color(0xFF506371))
                        },
                        trailingIcon = {
                            if (code == language) {
                                // Only the current entry gets this check mark, which matches the
                                // bold weight applied to its text.
                                Icon(
                                    imageVector = Icons.Outlined.Check,
                                    contentDescription = uiString("Selected"),
                                    tint = Color(0xFFB44700)
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}
