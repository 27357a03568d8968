/*
 * Composes the admin dashboard's controls: a period-label header, the period and language
 * selectors, the table-size filter, the period-specific inputs and two fee fields, in that order.
 * It holds no state of its own. Every shown value comes in through the constructor and every edit
 * goes out through the paired callback, so the caller owns the state and must recompose with new
 * values before an edit appears. The isWide flag only changes how the same controls are grouped:
 * side by side in rows, or stacked in one column.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each value is paired with its change callback, and the class never writes a value itself. If a
 * callback does not update the caller's state, the field keeps showing the old text or selection.
 */
internal class AdminDashboardContent(
    private val isWide: Boolean,
    private val period: AdminPeriodPreset,
    private val specificDateText: String,
    private val onSpecificDateTextChange: (String) -> Unit,
    private val rangeStartText: String,
    private val onRangeStartTextChange: (String) -> Unit,
    private val rangeEndText: String,
    private val onRangeEndTextChange: (String) -> Unit,
    private val monthSelection: Int,
    private val onMonthSelectionChange: (Int) -> Unit,
    private val yearText: String,
    private val onYearTextChange: (String) -> Unit,
    private val onPeriodChange: (AdminPeriodPreset) -> Unit,
    private val language: TabletLanguage,
    private val onLanguageChange: (TabletLanguage) -> Unit,
    private val tableSizeFilter: String,
    private val onTableSizeFilterChange: (String) -> Unit,
    private val fee10Text: String,
    private val onFee10TextChange: (String) -> Unit,
    private val fee12Text: String,
    private val onFee12TextChange: (String) -> Unit,
    private val metrics: AdminDashboardMetrics,
) {
    /**
     * As an operator invoke, the component is composed by calling an instance like a function,
     * from a composable context. It emits its children with no wrapping container, so how they
     * stack vertically depends on the caller's parent layout.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the period label is read from metrics here. With a single child, SpaceBetween
            // places it at the start of the row.
            Text(metrics.periodLabel, color = LocalTabletColors.current.offWhite, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(10.dp))
        // Both branches show the same controls in the same order; only the grouping and widths
        // differ.
        if (isWide) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Two weight(1f) children split the row equally after the 10dp gap, so each gets
                // half of the remaining width.
                AdminPeriodField(period, onPeriodChange, Modifier.weight(1f))
                LanguageField(language, onLanguageChange, Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // As the only weighted child, the filter takes the full row width.
                TableSizeFilterField(tableSizeFilter, onTableSizeFilterChange, Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            // The period inputs get the same arguments in both branches; only the wide flag
            // differs.
            AdminPeriodInputs(
                period,
                specificDateText,
                onSpecificDateTextChange,
                rangeStartText,
                onRangeStartTextChange,
                rangeEndText,
                onRangeEndTextChange,
                monthSelection,
                onMonthSelectionChange,
                yearText,
                onYearTextChange,
                wide = true,
            )
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // KeyboardType.Number only asks for a numeric keyboard and does not filter what is
                // typed. The raw string, including an empty or non-numeric one, goes straight to
                // the callback, so parsing is left to the caller.
                OutlinedTextField(fee10Text, onFee10TextChange, modifier = Modifier.weight(1f), label = { Text(tr("FEE_10_NUTS")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                OutlinedTextField(fee12Text, onFee12TextChange, modifier = Modifier.weight(1f), label = { Text(tr("FEE_12_NUTS")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            }
        } else {
            AdminPeriodField(period, onPeriodChange, Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            LanguageField(language, onLanguageChange, Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            // No modifier is passed here, unlike the other narrow-layout fields, so the field
            // keeps TableSizeFilterField's own default width.
            TableSizeFilterField(tableSizeFilter, onTableSizeFilterChange)
            Spacer(Modifier.height(10.dp))
            AdminPeriodInputs(
                period,
                specificDateText,
                onSpecificDateTextChange,
                rangeStartText,
                onRangeStartTextChange,
                rangeEndText,
                onRangeEndTextChange,
                monthSelection,
                onMonthSelectionChange,
                yearText,
                onYearTextChange,
                wide = false,
            )
            Spacer(Modifier.height(10.dp))
            // In the narrow layout the two fee fields are stacked, each at full width, instead of
            // sharing one row.
            OutlinedTextField(fee10Text, onFee10TextChange, modifier = Modifier.fillMaxWidth(), label = { Text(tr("FEE_10_NUTS")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(fee12Text, onFee12TextChange, modifier = Modifier.fillMaxWidth(), label = { Text(tr("FEE_12_NUTS")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        }
    }
}
