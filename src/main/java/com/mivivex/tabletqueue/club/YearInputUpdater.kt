package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class YearInputUpdater(
    private val year: MutableState<String>,
    private val selection: MutableState<ReportSelection>
) : (String) -> Unit {
    override fun invoke(raw: String) {
        // Keep at most four digits; the selection only takes years in range
        val digits = raw.filter { it.isDigit() }
        // The field keeps these digits even when the year is out of range, e.g. "20a245" shows
        // "2024".
        year.value = digits.take(4)
        val parsed = year.value.toIntOrNull()
        // Empty or out-of-range input leaves the selection's previous year unchanged.
        if (parsed != null && parsed in 1900..2100) {
            selection.value = selection.value.copy(year = parsed)
        }
    }
}
