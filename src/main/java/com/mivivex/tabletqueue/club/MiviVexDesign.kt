/*
 * Holds the club app's shared design layer: colour and icon aliases over MiviVexTokens,
 * composition locals, formatters, and the composables that screens are assembled from. The
 * language set in LocalClubFrench flows into ct, clubMoney, the date helpers and OccurrenceFormat,
 * so each text is chosen while composing. Every button draws its content through ButtonLabel and
 * uses the same rounded action shape. Pages use three containers: FormPage in its own full-screen
 * dialog window, and AppSheet and FeedbackSheet as modal bottom sheets. Notice and FeedbackSheet
 * take their colours from one tone mapping, so a tone looks the same in both.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material3.Switch
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.mivivex.club.BusinessDays
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// The club's shared look: colours, composition locals, formatters and the small composables every
// club screen is built from.

val muted = MiviVexTokens.Muted
val burgundy = MiviVexTokens.Primary
val ink = MiviVexTokens.Ink
val line = MiviVexTokens.Outline
val paper = MiviVexTokens.Canvas
val amber = MiviVexTokens.Amber
val green = MiviVexTokens.Positive
/**
 * rose is the error container (background) colour, not the error colour that AppColors.Loss and
 * DangerButton use.
 */
val rose = MiviVexTokens.errorContainer
/**
 * The shared outer spacing, used by page lists, ActionBar's row and AppSheet's column.
 */
val pageInset = MiviVexTokens.Space.Page

/**
 * A second set of names over the same tokens. Action and burgundy both resolve to
 * MiviVexTokens.Primary, so changing that token changes both.
 */
object AppColors {
    val Action = MiviVexTokens.Primary
    val Ash = MiviVexTokens.Muted
    val Gold = MiviVexTokens.gold
    val Ink = MiviVexTokens.Ink
    val Loss = MiviVexTokens.error
    val TealSoft = MiviVexTokens.TimeContainer
}

/**
 * Role names for outlined icons, so screens refer to a purpose such as Report rather than to a
 * particular icon.
 */
object AppIcon {
    val Bell = Icons.Outlined.Notifications
    val Clock = Icons.Outlined.Schedule
    val Loyalty = Icons.Outlined.CardGiftcard
    val Package = Icons.Outlined.Inventory2
    val Profile = Icons.Outlined.AccountCircle
    val Report = Icons.Outlined.Assessment
    val Settings = Icons.Outlined.Settings
    val User = Icons.Outlined.Person
}

/**
 * Static local: a new provided value recomposes the whole provided subtree rather than tracking
 * single reads. With no provider the default of false gives English text everywhere.
 */
val LocalClubFrench = staticCompositionLocalOf { false }
val LocalFormMessage = staticCompositionLocalOf<String?>(LocalFormMessageDefault)
/**
 * Notices default to the INFO tone where nothing higher up provides one.
 */
val LocalMessageTone = staticCompositionLocalOf { NoticeTone.INFO }
/**
 * Screens read the time through clubNow, so a provider higher up decides what "now" is. With no
 * provider, the default factory takes it from System.currentTimeMillis.
 */
val LocalClubNow = compositionLocalOf { System.currentTimeMillis() }

/**
 * Both strings are built by the caller. Only the choice between them depends on the language
 * local, so a screen recomposes into the other language when the provider changes.
 */
@Composable
fun ct(english: String, french: String): String = if (LocalClubFrench.current) french else english

/**
 * Picks the language first, then passes the chosen text with LocalClubCurrency.current to
 * currencyText.
 */
@Composable
fun ctCurrency(english: String, french: String): String = currencyText(ct(english, french), LocalClubCurrency.current)

/**
 * Composable so it can read LocalClubNow; callers such as GameFeesPage read it once and reuse the
 * value.
 */
@Composable
fun clubNow(): Long = LocalClubNow.current

/**
 * smallestScreenWidthDp is the shorter screen side, so the answer does not flip on rotation. For
 * example, a 411dp-wide phone gives true and an 800dp tablet gives false.
 */
@Composable
fun phoneLayout(): Boolean = LocalConfiguration.current.smallestScreenWidthDp < 600

/**
 * Any value other than true gives English; there is no third language for number and date
 * formatting here.
 */
fun clubLocale(french: Boolean): Locale = if (french) Locale.FRENCH else Locale.ENGLISH

// 1250 cents reads "MAD 12.5" in English and "12,5 MAD" in French, MAD shown in the club's currency.
@Composable
fun clubMoney(cents: Long, french: Boolean = false): String {
    // BigDecimal.valueOf(cents, 2) puts the decimal point two places in, so 1250 becomes 12.50.
    // The number format has no minimum fraction digits, so it prints 12.5 and 1200 prints 12.
    // Grouping and the decimal mark follow the locale, so 123456 cents reads 1,234.56 in English.
    val amount = NumberFormat.getNumberInstance(clubLocale(french)).run {
        maximumFractionDigits = 2
        format(BigDecimal.valueOf(cents, 2))
    }
    return currencyText(if (french) "$amount MAD" else "MAD $amount", LocalClubCurrency.current)
}

// Minutes since midnight as 24-hour time: 425 reads "07:05".
fun clubTime(minutes: Int): String = String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60)

// A yyyy-MM-dd business date as "3 Mar 2025" (or "3 mars 2025").
fun shortDay(day: String, zone: String, french: Boolean): String =
    SimpleDateFormat("d MMM yyyy", clubLocale(french)).apply { timeZone = TimeZone.getTimeZone(zone) }
        .format(Date(BusinessDays.parse(day, zone)))

// Blank messages and raw exception text are replaced with a plain sentence.
fun safeUiMessage(message: String?): String =
    message?.takeIf { it.isNotBlank() && !it.contains("Exception") } ?: "Could not complete this action."

@Composable
fun MiviVexTheme(language: String, content: @Composable () -> Unit) {
    // Maps the tokens into a light Material colour scheme, so Material components that are not
    // given their own colours pick up the club palette.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = burgundy,
            onPrimary = Color.White,
            primaryContainer = MiviVexTokens.PrimaryContainer,
            background = paper,
            onBackground = ink,
            surface = MiviVexTokens.surface,
            onSurface = ink,
            surfaceVariant = MiviVexTokens.container,
            onSurfaceVariant = muted,
            outline = line,
            error = MiviVexTokens.error,
            errorContainer = MiviVexTokens.errorContainer,
        ),
    ) {
        // ProvideTextStyle merges this style into the current one, so only the font family
        // changes: ClubArabic when the language code is exactly "ar", ClubSans for any other
        // value.
        ProvideTextStyle(TextStyle(fontFamily = if (language == "ar") ClubArabic else ClubSans), content)
    }
}

/**
 * The first value is the background and the second the foreground for text and icons. Notice uses
 * both; FeedbackSheet uses only the second, to tint its large icon.
 */
private fun toneColors(tone: NoticeTone): Pair<Color, Color> = when (tone) {
    NoticeTone.INFO -> MiviVexTokens.TimeContainer to MiviVexTokens.Time
    NoticeTone.SUCCESS -> MiviVexTokens.positiveContainer to MiviVexTokens.Positive
    NoticeTone.WARNING -> MiviVexTokens.Achievement to MiviVexTokens.Amber
    NoticeTone.ERROR -> MiviVexTokens.errorContainer to MiviVexTokens.OnErrorContainer
}

/**
 * The default icon for each tone, used only when a Notice is given no icon of its own.
 */
private fun toneIcon(tone: NoticeTone): ImageVector = when (tone) {
    NoticeTone.INFO -> Icons.Outlined.Info
    NoticeTone.SUCCESS -> Icons.Outlined.CheckCircle
    NoticeTone.WARNING -> Icons.Outlined.WarningAmber
    NoticeTone.ERROR -> Icons.Outlined.ErrorOutline
}

@Composable
fun Notice(message: String, tone: NoticeTone = NoticeTone.INFO, icon: ImageVector? = null) {
    // A custom icon still takes the tone's foreground colour, because the colours depend only on
    // tone.
    val (container, content) = toneColors(tone)
    Row(
        Modifier.fillMaxWidth().background(container, RoundedCornerShape(MiviVexTokens.Shape.Field)).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        UiIcon(icon ?: toneIcon(tone), null, Modifier.size(20.dp), content)
        // The weight lets long messages wrap in the space left beside the fixed 20dp icon.
        UiText(message, Modifier.weight(1f), color = content, fontSize = MiviVexTokens.Type.Label)
    }
}

@Composable
fun Panel(
    modifier: Modifier = Modifier,
    padding: Int = 16,
    verticalPadding: Int = padding,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is appended to the caller's modifier, so a panel always spans the available
    // width. Padding values are dp counts: padding = 8 with the default verticalPadding gives 8dp
    // on every side.
    Surface(
        modifier.fillMaxWidth(),
        RoundedCornerShape(MiviVexTokens.Shape.Card),
        MiviVexTokens.surface,
        border = BorderStroke(1.dp, line),
    ) {
        Column(
            Modifier.padding(horizontal = padding.dp, vertical = verticalPadding.dp),
            verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
            content = content,
        )
    }
}

@Composable
fun PanelTitle(text: String) {
    // Uses the theme's titleMedium style, with colour and weight set explicitly on top of it.
    UiText(text, color = ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
fun SectionTitle(title: String, subtitle: String? = null, action: (@Composable () -> Unit)? = null) {
    // The text column takes all remaining width, so the optional action sits at the end edge. A
    // null action draws nothing there.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            UiText(title, color = ink, fontSize = MiviVexTokens.Type.Section, fontWeight = FontWeight.Bold)
            subtitle?.let { UiText(it, color = muted) }
        }
        action?.invoke()
    }
}

@Composable
fun IconTile(icon: ImageVector) {
    // A fixed 40dp rounded tile. The icon is given no content description, so only the row's text
    // describes it.
    Box(
        Modifier.size(40.dp)
            .background(MiviVexTokens.PrimaryContainer, RoundedCornerShape(MiviVexTokens.Shape.Field))
            .semantics(properties = InvisibleToUserSemantics),
        contentAlignment = Alignment.Center,
    ) {
        UiIcon(icon, null, Modifier.size(22.dp), burgundy)
    }
}

@Composable
fun SettingsRow(icon: ImageVector, title: String, value: String, onClick: (() -> Unit)? = null) {
    // The row becomes clickable, and shows a trailing chevron, only when onClick is given. Without
    // it the row only displays a value. Its minimum height is the shared touch size.
    Row(
        Modifier.fillMaxWidth()
            .heightIn(min = MiviVexTokens.Touch)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconTile(icon)
        Column(Modifier.weight(1f)) {
            UiText(title, color = ink, fontWeight = FontWeight.SemiBold)
            UiText(value, color = muted, fontSize = MiviVexTokens.Type.Caption)
        }
        if (onClick != null) UiIcon(Icons.Outlined.ChevronRight, null, tint = muted)
    }
}

@Composable
fun SettingsMenuRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // Always passes onClick, so a menu row is always tappable and always shows the chevron.
    Panel { SettingsRow(icon, title, subtitle, onClick) }
}

@Composable
fun IllustratedState(icon: ImageVector) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // A decorative 96dp circle holding a 48dp icon, centred across the full width.
        Box(
            Modifier.size(96.dp)
                .background(MiviVexTokens.PrimaryContainer, CircleShape)
                .semantics(properties = HideFromUserSemantics),
            contentAlignment = Alignment.Center,
        ) {
            UiIcon(icon, null, Modifier.size(48.dp), burgundy)
        }
    }
}

@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    body: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = MiviVexTokens.Space.Large),
        verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IllustratedState(icon)
        UiText(title, color = ink, fontSize = MiviVexTokens.Type.Section, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        UiText(body, color = muted, textAlign = TextAlign.Center)
        // A button appears only when actionLabel is set. If onAction is null, EmptyStateAction is
        // passed in its place.
        if (actionLabel != null) PrimaryButton(actionLabel, onAction ?: EmptyStateAction)
    }
}

@Composable
private fun ButtonLabel(text: String, icon: ImageVector?) {
    // The icon and its spacer are drawn only when an icon is given, so text-only buttons have no
    // leading gap.
    if (icon != null) {
        UiIcon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(MiviVexTokens.Space.Small))
    }
    UiText(text, fontWeight = FontWeight.SemiBold)
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    // The minimum height is PrimaryHeight rather than the Touch size used by the outlined and soft
    // buttons. Disabled buttons switch to the Disabled and onDisabled tokens.
    Button(
        onClick,
        modifier.heightIn(min = MiviVexTokens.PrimaryHeight),
        enabled,
        RoundedCornerShape(MiviVexTokens.Shape.Action),
        ButtonDefaults.buttonColors(
            containerColor = burgundy,
            contentColor = Color.White,
            disabledContainerColor = MiviVexTokens.Disabled,
            disabledContentColor = MiviVexTokens.onDisabled,
        ),
    ) { ButtonLabel(text, icon) }
}

@Composable
fun OutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    // The border colour follows enabled, ControlOutline when active and the plain line colour when
    // disabled. The label stays burgundy.
    OutlinedButton(
        onClick,
        modifier.heightIn(min = MiviVexTokens.Touch),
        enabled,
        RoundedCornerShape(MiviVexTokens.Shape.Action),
        ButtonDefaults.outlinedButtonColors(contentColor = burgundy),
        border = BorderStroke(1.dp, if (enabled) MiviVexTokens.ControlOutline else line),
    ) { ButtonLabel(text, icon) }
}

@Composable
fun GhostButton(text: String, icon: ImageVector? = null, wide: Boolean = false, onClick: () -> Unit) {
    // Takes the full width only when wide is true; otherwise it wraps its label.
    TextButton(onClick, if (wide) Modifier.fillMaxWidth() else Modifier) { ButtonLabel(text, icon) }
}

@Composable
fun SoftButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    primary: Boolean = false,
) {
    // primary switches both the container and the label colour. Segment uses this to mark the
    // selected option.
    FilledTonalButton(
        onClick,
        modifier.heightIn(min = MiviVexTokens.Touch),
        enabled,
        RoundedCornerShape(MiviVexTokens.Shape.Action),
        ButtonDefaults.filledTonalButtonColors(
            containerColor = if (primary) MiviVexTokens.PrimaryContainer else MiviVexTokens.container,
            contentColor = if (primary) burgundy else ink,
        ),
    ) { ButtonLabel(text, icon) }
}

@Composable
fun TonalIconAction(icon: ImageVector, label: String, onClick: () -> Unit, enabled: Boolean = true, selected: Boolean = false) {
    // The button has no text, so label is passed as the icon's content description. selected
    // inverts the colours to white on burgundy.
    FilledTonalIconButton(
        onClick,
        Modifier.size(MiviVexTokens.Touch),
        enabled,
        colors = IconButtonDefaults.filledTonalIconButtonColors(
            containerColor = if (selected) burgundy else MiviVexTokens.PrimaryContainer,
            contentColor = if (selected) Color.White else burgundy,
        ),
    ) { UiIcon(icon, label) }
}

@Composable
fun FormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    supportingText: String? = null,
    error: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    enabled: Boolean = true,
) {
    // The error replaces the supporting text, and screen readers announce it when it changes.
    val supporting = error ?: supportingText
    // Always a single line. isError depends only on error, so supporting text alone never shows as
    // an error.
    OutlinedTextField(
        value,
        onValueChange,
        Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { UiText(label) },
        supportingText = if (supporting == null) null else {
            { UiText(supporting, Modifier.semantics(properties = FormFieldLiveRegion)) }
        },
        isError = error != null,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = RoundedCornerShape(MiviVexTokens.Shape.Field),
    )
}

@Composable
fun SelectField(
    label: String,
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    // The clickable Surface overload: when enabled is false, taps are ignored and the value text
    // is greyed.
    Surface(
        onClick,
        modifier.fillMaxWidth(),
        enabled,
        RoundedCornerShape(MiviVexTokens.Shape.Field),
        MiviVexTokens.surface,
        border = BorderStroke(1.dp, MiviVexTokens.ControlOutline),
    ) {
        Row(
            Modifier.heightIn(min = MiviVexTokens.PrimaryHeight).padding(horizontal = MiviVexTokens.Space.Medium),
            horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The optional leading icon, drawn before the label column. CalendarDateField and
            // TimeField fill it in.
            icon?.let { UiIcon(it, null, tint = muted) }
            Column(Modifier.weight(1f)) {
                UiText(label, color = muted, fontSize = MiviVexTokens.Type.Caption)
                UiText(value, color = if (enabled) ink else muted, fontWeight = FontWeight.SemiBold)
            }
            // A trailing expand arrow is always drawn, whether or not the field is enabled.
            UiIcon(Icons.Outlined.ExpandMore, null, tint = muted)
        }
    }
}

@Composable
fun SearchField(value: String, onValueChange: (String) -> Unit, placeholder: String = "Search", testTag: String = "search") {
    // The clear button appears only while there is text, and it clears by calling onValueChange
    // with an empty string. The test tag defaults to "search" unless the caller sets another.
    OutlinedTextField(
        value,
        onValueChange,
        Modifier.fillMaxWidth().testTag(testTag),
        placeholder = { UiText(placeholder, color = muted) },
        leadingIcon = `ComposableSingletons$MiviVexDesignKt`.`lambda-3`,
        trailingIcon = if (value.isEmpty()) null else {
            { IconButton({ onValueChange("") }, content = `ComposableSingletons$MiviVexDesignKt`.`lambda-4`) }
        },
        singleLine = true,
        shape = RoundedCornerShape(MiviVexTokens.Shape.Field),
    )
}

@Composable
fun ChoiceRow(
    title: String,
    subtitle: String? = null,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    translate: Boolean = true,
) {
    // The whole row is the click target. The radio button below gets a null onClick, so it does
    // not take taps of its own, and the row's enabled flag blocks clicks on both.
    Row(
        Modifier.fillMaxWidth()
            .heightIn(min = MiviVexTokens.Touch)
            .clickable(enabled = enabled, onClick = ChoiceRowOnClick(onClick)),
        horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected, null, enabled = enabled)
        Column(Modifier.weight(1f)) {
            // The title greys out when disabled. translate = false is for text such as names that
            // should be shown as given.
            UiText(title, color = if (enabled) ink else muted, fontWeight = FontWeight.SemiBold, translate = translate)
            subtitle?.let { UiText(it, color = muted, fontSize = MiviVexTokens.Type.Caption) }
        }
    }
}

@Composable
fun MetricTile(label: String, value: String, modifier: Modifier = Modifier) {
    // The value uses a 26sp display face and is not translated, so numbers and amounts are shown
    // exactly as passed.
    Column(
        modifier.background(paper, RoundedCornerShape(MiviVexTokens.Shape.Field)).padding(MiviVexTokens.Space.Medium),
    ) {
        UiText(label, color = muted, fontSize = MiviVexTokens.Type.Caption)
        UiText(value, color = ink, fontSize = 26.sp, fontFamily = ClubDisplay, translate = false)
    }
}

@Composable
fun Status(text: String, tint: Color, icon: ImageVector) {
    // The icon and the text share one tint, so a status reads as a single coloured unit.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        UiIcon(icon, null, Modifier.size(18.dp), tint)
        UiText(text, color = tint, fontSize = MiviVexTokens.Type.Caption, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun DetailLine(label: String, value: String) {
    // The label takes the spare width and the value sits at the end. Values are never translated.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium)) {
        UiText(label, Modifier.weight(1f), color = muted)
        UiText(value, color = ink, fontWeight = FontWeight.SemiBold, translate = false)
    }
}

@Composable
fun KhChevronLeftIcon() {
    // The content description is the fixed English word "Back", not chosen through ct.
    UiIcon(Icons.Outlined.ChevronLeft, "Back", Modifier.size(28.dp), ink)
}

@Composable
fun DetailHeading(title: String, subtitle: String, onDismiss: () -> Unit, backEnabled: Boolean, translateTitle: Boolean) {
    // The back button is disabled through backEnabled; screens pass !busy so no one leaves while
    // work runs. An empty subtitle draws no second line.
    Row(horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Small), verticalAlignment = Alignment.CenterVertically) {
        DetailHeadingBackButton(onDismiss, backEnabled)
        Column(Modifier.weight(1f)) {
            UiText(
                title,
                Modifier.semantics(properties = DetailHeadingSemantics),
                color = ink,
                fontSize = MiviVexTokens.Type.Section,
                fontWeight = FontWeight.Bold,
                translate = translateTitle,
            )
            if (subtitle.isNotEmpty()) UiText(subtitle, color = muted)
        }
    }
}

@Composable
fun BrandedHeader(busy: Boolean, menu: Boolean = false, onMenu: () -> Unit = EmptyStateAction) {
    // Phones get a shorter bar, smaller side padding and a smaller logo: 56dp, 8dp and 32dp,
    // against 72dp, 16dp and 40dp. statusBarsPadding keeps the bar's content below the status bar.
    val phone = phoneLayout()
    Row(
        Modifier.fillMaxWidth()
            .background(burgundy)
            .statusBarsPadding()
            .heightIn(min = if (phone) 56.dp else 72.dp)
            .padding(horizontal = if (phone) 8.dp else 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The menu button is drawn only when menu is true. onMenu defaults to EmptyStateAction.
        if (menu) IconButton(onMenu, Modifier.size(MiviVexTokens.Touch), content = `ComposableSingletons$MiviVexDesignKt`.`lambda-1`)
        CalteVioLogo(Modifier.height(if (phone) 32.dp else 40.dp))
        Spacer(Modifier.weight(1f))
        // A small white spinner at the end of the bar while busy. The Spacer before it pushes it
        // to the far edge.
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), Color.White, 2.dp)
    }
}

@Composable
fun ActionBar(footer: @Composable RowScope.() -> Unit) {
    // navigationBarsPadding keeps the footer buttons above the system navigation bar. The divider
    // separates them from the scrolling content.
    Column(Modifier.fillMaxWidth().background(MiviVexTokens.surface).navigationBarsPadding()) {
        HorizontalDivider(color = line)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = pageInset, vertical = MiviVexTokens.Space.Medium),
            horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
            verticalAlignment = Alignment.CenterVertically,
            content = footer,
        )
    }
}

/**
 * A full-screen page in its own window: branded header, back heading, scrolling form, and the
 * footer actions pinned at the bottom. The sheet slot draws above the page.
 */
@Composable
fun FormPage(
    title: String,
    subtitle: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    translateTitle: Boolean = true,
    footer: @Composable RowScope.() -> Unit,
    sheet: @Composable () -> Unit = `ComposableSingletons$MiviVexDesignKt`.`lambda-5`,
    content: @Composable ColumnScope.() -> Unit,
) {
    // usePlatformDefaultWidth = false lets the dialog fill the screen width.
    // decorFitsSystemWindows = false makes the window draw behind the system bars, so the page
    // must handle insets itself.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        // The dialog's window is found through the view's parent and is null if that parent is not
        // a DialogWindowProvider. The effect is keyed on it, so it runs again if the window
        // changes.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        DisposableEffect(window, effect = FormPageWindowEffect(window))
        BoxWithConstraints(Modifier.fillMaxSize().background(paper), contentAlignment = Alignment.TopCenter) {
            FormPageContentLambda(busy, footer, title, subtitle, onDismiss, translateTitle, content)(this)
            // Drawn after the page content in the same Box, so any sheet appears on top of the
            // form.
            sheet()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSheet(
    title: String,
    subtitle: String? = null,
    busy: Boolean = false,
    onDismiss: () -> Unit,
    footer: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The content column scrolls, so tall forms fit on short screens. Padding covers the sides and
    // bottom, leaving the top to the sheet's own handle area.
    ModalBottomSheet(onDismiss, containerColor = MiviVexTokens.surface) {
        Column(
            Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(start = pageInset, end = pageInset, bottom = pageInset),
            verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    UiText(
                        title,
                        Modifier.semantics(properties = AppSheetHeadingSemantics1),
                        color = ink,
                        fontSize = MiviVexTokens.Type.Section,
                        fontWeight = FontWeight.Bold,
                    )
                    subtitle?.let { UiText(it, color = muted) }
                }
                // The close icon is disabled while busy.
                IconButton(onDismiss, enabled = !busy, content = `ComposableSingletons$MiviVexDesignKt`.`lambda-6`)
            }
            // While busy, a progress bar sits between the header and the content.
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth(), color = burgundy)
            content()
            // The footer row is drawn only when a footer is given, and its items are spaced with
            // the medium gap.
            footer?.let {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium), content = it)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackSheet(
    title: String,
    detail: String,
    icon: ImageVector,
    onDismiss: () -> Unit,
    tone: NoticeTone = NoticeTone.INFO,
    actionLabel: String = "Done",
    busy: Boolean = false,
) {
    // Unlike AppSheet, the column does not scroll and centres its content. While busy the action
    // button is replaced by a spinner, so the sheet has no confirm button until work ends.
    ModalBottomSheet(onDismiss, containerColor = MiviVexTokens.surface) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(start = pageInset, end = pageInset, bottom = pageInset),
            verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                IconButton(onDismiss, enabled = !busy, content = `ComposableSingletons$MiviVexDesignKt`.`lambda-7`)
            }
            // The large icon takes the tone's foreground colour from toneColors.
            UiIcon(icon, null, Modifier.size(56.dp), toneColors(tone).second)
            UiText(
                title,
                Modifier.semantics(properties = AppSheetHeadingSemantics4),
                color = ink,
                fontSize = MiviVexTokens.Type.Section,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            UiText(detail, color = muted, textAlign = TextAlign.Center)
            // The action button calls onDismiss, so its label, "Done" by default, only closes the
            // sheet.
            if (busy) CircularProgressIndicator(color = burgundy) else PrimaryButton(actionLabel, onDismiss, Modifier.fillMaxWidth())
        }
    }
}

/** A sheet of options: a row picks the draft, the confirm button hands it to onSelect. */
@Composable
fun ChoiceSheet(title: String, options: List<String>, selected: Int, onDismiss: () -> Unit, onSelect: (Int) -> Unit) {
    // remember has no key, so the draft is seeded from selected on first composition only. A later
    // change to selected while the sheet is open does not reset it.
    val draft = remember { mutableIntStateOf(selected) }
    AppSheet(title, onDismiss = onDismiss, footer = {
        PrimaryButton(ct("Apply", "Appliquer"), ChoiceSheetConfirm(onSelect, onDismiss, draft), Modifier.weight(1f))
    }) {
        // Each row is marked from the draft rather than from selected, so taps move the mark
        // before Apply is pressed.
        options.forEachIndexed { index, option -> ChoiceRow(option, selected = draft.intValue == index, onClick = ChoiceSheetPick(index, draft)) }
    }
}

@Composable
fun UiChip(text: String, icon: ImageVector, tint: Color? = null, onClick: () -> Unit, contentDescription: String? = null) {
    // With no tint, the text uses ink and the icon uses muted. One tint colours both. The text is
    // never translated.
    AssistChip(onClick, { UiText(text, color = tint ?: ink, translate = false) }, trailingIcon = { UiIcon(icon, contentDescription, Modifier.size(18.dp), tint ?: muted) })
}

@Composable
fun UiSpacer(modifier: Modifier) = Spacer(modifier)

/** Equal-width options in one row; the selected one is tinted. */
@Composable
fun Segment(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Small)) {
        // Tapping calls onSelect at once; there is no draft or confirm step as in ChoiceSheet.
        options.forEachIndexed { index, option -> SoftButton(option, { onSelect(index) }, Modifier.weight(1f), primary = index == selected) }
    }
}

// The calendar's selected day in the primary colour; other days in ink.
val accent = burgundy
/**
 * onAccent is plain white, used for content drawn on the accent colour.
 */
val onAccent = Color.White
val ink2 = ink

@Composable
fun DangerButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Uses the error colour with white text and never shows an icon. No disabled colours are set,
    // so a disabled button uses Material's default disabled colours.
    Button(
        onClick,
        modifier.heightIn(min = MiviVexTokens.PrimaryHeight),
        enabled,
        RoundedCornerShape(MiviVexTokens.Shape.Action),
        ButtonDefaults.buttonColors(containerColor = MiviVexTokens.error, contentColor = Color.White),
    ) { ButtonLabel(text, null) }
}

// An amount field: the text shown, each readable entry handed on in cents.
@Composable
fun Stepper(value: String, onValueChange: (Long) -> Unit, label: String) =
    FormField(label, value, { text -> ClubPreferences.cents(text)?.let(onValueChange) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))

@Composable
fun ToggleRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String, enabled: Boolean = true) {
    // The label takes the spare width, so the switch sits at the end edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        UiText(label, Modifier.weight(1f))
        Switch(checked, onCheckedChange, enabled = enabled)
    }
}

/**
 * A SelectField with a calendar icon; onClick is trailing so callers can open a picker with a
 * lambda.
 */
@Composable
fun CalendarDateField(label: String, value: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) =
    SelectField(label, value, onClick, modifier, enabled, Icons.Outlined.CalendarToday)

/**
 * The same field with a clock icon, for picking times.
 */
@Composable
fun TimeField(label: String, value: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) =
    SelectField(label, value, onClick, modifier, enabled, Icons.Outlined.Schedule)

// A yyyy-MM-dd date and minutes since midnight, in the club's language.
class OccurrenceFormat(private val french: Boolean) {
    // Uses the UTC zone regardless of the device's zone, so the same day string always gives the
    // same text.
    fun date(day: String) = shortDay(day, "UTC", french)
    // Delegates to clubTime, so a value such as 425 reads "07:05" in both languages.
    fun minutes(value: Int) = clubTime(value)
}

object LocalOccurrenceFormat {
    /**
     * Not a CompositionLocal: each read builds a new OccurrenceFormat from LocalClubFrench, so it
     * follows the current language.
     */
    val current: OccurrenceFormat @Composable get() = OccurrenceFormat(LocalClubFrench.current)
}

@Composable
fun ReportDateField(label: String, date: String, zone: String, onChange: (String) -> Unit) {
    // The picker's open flag is remembered per field. Choosing a day closes the sheet first, then
    // passes the new day to onChange.
    var open by remember { mutableStateOf(false) }
    CalendarDateField(label, shortDay(date, zone, LocalClubFrench.current)) { open = true }
    if (open) CalendarSheet(label, date, { open = false }) { open = false; onChange(it) }
}

// One bar per column, scaled to the largest value, with its text above and its label below.
@Composable
fun ClubColumnChart(columns: List<ReportColumn>, accent: Color, yLabel: String) {
    // The tallest value sets the scale. An empty list, or one whose largest value is zero or less,
    // uses 1.0 so the division below never divides by zero.
    val top = columns.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1.0
    UiText(yLabel, color = muted, fontSize = MiviVexTokens.Type.Caption, translate = false)
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(MiviVexTokens.Space.Small), Alignment.Bottom) {
        columns.forEach { column ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                UiText(column.formatted, fontSize = MiviVexTokens.Type.Caption, translate = false)
                // Bars are 4dp plus up to 116dp. With top at 50, a value of 50 gives 120dp, 25
                // gives 62dp, and 0 gives the 4dp minimum.
                Box(Modifier.fillMaxWidth().height((4 + 116 * column.value / top).dp).background(accent, RoundedCornerShape(4.dp)))
                // Labels are cut to one line, so long names do not push the bars out of line.
                UiText(column.label, color = muted, fontSize = MiviVexTokens.Type.Caption, maxLines = 1, translate = false)
            }
        }
    }
}

// 25.0 reads "+25%".
fun Double.percentage(): String = String.format(Locale.ROOT, "%+.0f%%", this)
