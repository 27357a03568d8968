/*
 * Turns match history into the admin dashboard's figures and shows them next to controls for the
 * period, language, table size, fees and business day. computeAdminDashboardMetrics asks
 * adminPeriodRange for a current window and an equally long window just before it. It keeps the
 * matches that pass the table-size filter and whose parsed date falls inside each window, then
 * sums revenue, counts games and distinct player names, and works out growth. AdminDashboardScreen
 * only displays the AdminDashboardMetrics it is given and hands every edit to its callbacks, so
 * new figures must come from the caller.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Trims the text and parses it as an ISO year-month-day date, turning any parse failure into null
 * instead of an exception. adminPeriodRange then falls back to today, while within in
 * computeAdminDashboardMetrics drops that match.
 */
private fun parseDay(text: String): LocalDate? = runCatching { LocalDate.parse(text.trim()) }.getOrNull()

// Current window and the window before it, in epoch days, both ends included.
private fun adminPeriodRange(period: AdminPeriodPreset, specificDate: String, rangeStart: String, rangeEnd: String, month: Int, year: Int?, today: LocalDate): AdminPeriodRange {
    // A null year means the current year, and the year is only read by the MONTH and FULL_YEAR
    // presets.
    val y = year ?: today.year
    // The rolling presets count today, so LAST_7_DAYS is today minus 6 through today, which is
    // seven days.
    val (start, end) = when (period) {
        AdminPeriodPreset.LAST_7_DAYS -> today.minusDays(6) to today
        AdminPeriodPreset.LAST_30_DAYS -> today.minusDays(29) to today
        AdminPeriodPreset.LAST_90_DAYS -> today.minusDays(89) to today
        AdminPeriodPreset.THIS_MONTH -> today.withDayOfMonth(1) to today
        AdminPeriodPreset.SPECIFIC_DATE -> (parseDay(specificDate) ?: today).let { it to it }
        // Each end falls back to today on its own when its text doesn't parse.
        AdminPeriodPreset.DATE_RANGE -> (parseDay(rangeStart) ?: today) to (parseDay(rangeEnd) ?: today)
        // Month is clamped to 1..12, and the last day is the first of the next month minus one, so
        // a leap-year February ends on day 29.
        AdminPeriodPreset.MONTH -> LocalDate.of(y, month.coerceIn(1, 12), 1).let { it to it.plusMonths(1).minusDays(1) }
        AdminPeriodPreset.YEAR_TO_DATE -> today.withDayOfYear(1) to today
        AdminPeriodPreset.FULL_YEAR -> LocalDate.of(y, 1, 1) to LocalDate.of(y, 12, 31)
    }
    // One is added because both ends are included. For LAST_7_DAYS, between gives 6 and days is 7.
    val days = ChronoUnit.DAYS.between(start, end) + 1
    // The compare window has the same length and ends the day before start. With start at epoch
    // day 100 and end at 130, days is 31 and the compare window is days 69..99.
    val compareEnd = start.minusDays(1)
    val compareStart = compareEnd.minusDays(days - 1)
    // Labels print the LocalDate values in ISO form, joined by an en dash.
    return AdminPeriodRange(start.toEpochDay(), end.toEpochDay(), compareStart.toEpochDay(), compareEnd.toEpochDay(), "${period.label}: $start – $end", "$compareStart – $compareEnd")
}

/**
 * Revenue is each game's hours at its table size's hourly fee. Growth is against the window of the
 * same length just before.
 */
internal fun computeAdminDashboardMetrics(
    matches: List<RemoteMatchHistory>,
    playerCount: Int,
    tableSizeFilter: String,
    period: AdminPeriodPreset,
    specificDate: String,
    rangeStart: String,
    rangeEnd: String,
    month: Int,
    year: Int?,
    tableSize10Fee: Double,
    tableSize12Fee: Double,
): AdminDashboardMetrics {
    // LocalDate.now() uses the device's default zone, so the same inputs give different windows on
    // different days.
    val range = adminPeriodRange(period, specificDate, rangeStart, rangeEnd, month, year, LocalDate.now())
    // "all" skips the filter. Any other value must equal a match's tableSize exactly.
    val sized = matches.filter { tableSizeFilter == "all" || it.tableSize == tableSizeFilter }
    // A match whose date doesn't parse falls in neither window.
    fun within(from: Long, to: Long) = sized.filter { m -> parseDay(m.date)?.toEpochDay()?.let { it in from..to } == true }
    // Seconds become hours and are multiplied by the fee, and any size other than exactly "10ft"
    // is charged the 12ft fee. For example, 5400 s on 10ft at 50 gives 1.5 × 50 = 75.
    fun revenue(list: List<RemoteMatchHistory>) = list.sumOf { it.durationSeconds / 3600.0 * if (it.tableSize == "10ft") tableSize10Fee else tableSize12Fee }
    // With an empty earlier window, growth is 100 if anything happened now and 0 otherwise.
    // Otherwise it is a percentage: from 200 to 250 gives 25.0.
    fun growth(current: Double, before: Double) = if (before == 0.0) (if (current > 0) 100.0 else 0.0) else (current - before) / before * 100.0
    val current = within(range.currentStart, range.currentEnd)
    val before = within(range.compareStart, range.compareEnd)
    // activePlayers counts distinct names across both seats of current games, while totalPlayers
    // is the count passed in and ignores the period and table filters.
    return AdminDashboardMetrics(
        periodLabel = range.periodLabel,
        compareLabel = range.compareLabel,
        totalRevenue = revenue(current),
        totalGames = current.size,
        totalPlayers = playerCount,
        activePlayers = current.flatMap { listOf(it.player1Name, it.player2Name) }.distinct().size,
        compareRevenue = revenue(before),
        compareGames = before.size,
        revenueGrowthPercent = growth(revenue(current), revenue(before)),
        gamesGrowthPercent = growth(current.size.toDouble(), before.size.toDouble()),
    )
}

// "HH:mm" field; a complete time is sent as minutes of the day.
@Composable
private fun BusinessMinutesField(label: String, minutes: Int, onMinutesChange: (Int) -> Unit, modifier: Modifier) {
    // The remember is keyed on minutes, so partial typing survives recomposition. When a valid
    // entry changes minutes upstream, the field resets to the formatted value.
    val text = remember(minutes) { mutableStateOf(formatCutoffTime(minutes)) }
    OutlinedTextField(text.value, { value ->
        text.value = value
        // Only an exactly five-character entry with two numeric parts in range is sent. "09:30"
        // sends 570, while "9:30" (length 4) and "24:00" (hour out of range) are kept as text but
        // not sent.
        val parts = value.split(":").mapNotNull { it.toIntOrNull() }
        if (value.length == 5 && parts.size == 2 && parts[0] in 0..23 && parts[1] in 0..59) onMinutesChange(parts[0] * 60 + parts[1])
    }, modifier, label = { Text(label) }, singleLine = true)
}

/**
 * Lays out metric tiles, a comparison line, the AdminDashboardContent controls, the two
 * business-day fields and a Lock button in one scrolling column.
 */
@Composable
internal fun AdminDashboardScreen(
    modifier: Modifier,
    metrics: AdminDashboardMetrics,
    period: AdminPeriodPreset,
    onPeriodChange: (AdminPeriodPreset) -> Unit,
    language: TabletLanguage,
    onLanguageChange: (TabletLanguage) -> Unit,
    specificDate: String,
    onSpecificDateChange: (String) -> Unit,
    rangeStart: String,
    onRangeStartChange: (String) -> Unit,
    rangeEnd: String,
    onRangeEndChange: (String) -> Unit,
    month: Int,
    onMonthChange: (Int) -> Unit,
    year: String,
    onYearChange: (String) -> Unit,
    tableSizeFilter: String,
    onTableSizeFilterChange: (String) -> Unit,
    businessDayStartMinutes: Int,
    businessDayEndMinutes: Int,
    onBusinessDayStartMinutesChange: (Int) -> Unit,
    onBusinessDayEndMinutesChange: (Int) -> Unit,
    tableSize10BaseFeePerHourMvr: String,
    onTableSize10BaseFeePerHourMvrChange: (String) -> Unit,
    tableSize12BaseFeePerHourMvr: String,
    onTableSize12BaseFeePerHourMvrChange: (String) -> Unit,
    onLock: () -> Unit,
) {
    val tc = LocalTabletColors.current
    BoxWithConstraints(modifier = modifier) {
        // At 700dp or more the width counts as wide, and only AdminDashboardContent reads this
        // flag.
        val wide = maxWidth >= 700.dp
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each tile takes weight 1f, so the three share the row equally. Revenue shows two
                // decimals.
                listOf(
                    tt("Revenue", "Recettes") to "%.2f".format(metrics.totalRevenue),
                    tt("Games", "Parties") to "${metrics.totalGames}",
                    tt("Active players", "Joueurs actifs") to "${metrics.activePlayers}/${metrics.totalPlayers}",
                ).forEach { (label, value) ->
                    Surface(Modifier.weight(1f), shape = RoundedCornerShape(10.dp), color = tc.darkSurfaceElevated) {
                        Column(Modifier.padding(10.dp)) {
                            Text(label, color = tc.lightGray, fontSize = 12.sp)
                            Text(value, color = tc.gold, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            // %+.0f always prints a sign, so 25.0 shows as "+25%", and %% prints a literal percent
            // sign.
            Text(
                "${metrics.compareLabel}: %.2f (%+.0f%%) · %d (%+.0f%%)".format(metrics.compareRevenue, metrics.revenueGrowthPercent, metrics.compareGames, metrics.gamesGrowthPercent),
                color = tc.lightGray, fontSize = 12.sp,
            )
            // AdminDashboardContent is built from positional arguments and called at once with (),
            // so any reordering of its parameters must be matched here.
            AdminDashboardContent(
                wide, period, specificDate, onSpecificDateChange, rangeStart, onRangeStartChange, rangeEnd, onRangeEndChange,
                month, onMonthChange, year, onYearChange, onPeriodChange, language, onLanguageChange, tableSizeFilter, onTableSizeFilterChange,
                tableSize10BaseFeePerHourMvr, onTableSize10BaseFeePerHourMvrChange, tableSize12BaseFeePerHourMvr, onTableSize12BaseFeePerHourMvrChange, metrics,
            )()
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The start and end fields each take half the row and report minutes of the day
                // separately.
                BusinessMinutesField(tt("Business day start", "Debut du jour comptable"), businessDayStartMinutes, onBusinessDayStartMinutesChange, Modifier.weight(1f))
                BusinessMinutesField(tt("Business day end", "Fin du jour comptable"), businessDayEndMinutes, onBusinessDayEndMinutesChange, Modifier.weight(1f))
            }
            // onLock is called directly; this screen keeps no lock state of its own.
            MiviVexOutlinedButton(tt("Lock", "Verrouiller"), onLock, Modifier.fillMaxWidth())
        }
    }
}
