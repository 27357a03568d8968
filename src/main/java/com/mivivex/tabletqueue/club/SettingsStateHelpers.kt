/*
 * Wraps Compose state holders in one-line getters and setters for club settings and website
 * sharing values, so each read or write goes through a named function instead of touching the
 * holder directly. Getters return the holder's current value and setters replace it, with no
 * validation, copying or combining of values. Being private and top level, these functions are
 * visible only inside this file.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Small state helpers for reading and writing the settings and website sharing screens'
// Compose state values. All are private and none is used.

    private fun webSharingConfigOf(state: MutableState<WebSharingConfig?>): WebSharingConfig? = state.value
    /**
     * The four text getters are identical, so the caller alone decides which holder backs A, B, C
     * or D, and passing the wrong holder is not caught.
     */
    private fun websiteSharingTextA(state: MutableState<String>): String = state.value
    private fun websiteSharingTextB(state: MutableState<String>): String = state.value
    private fun websiteSharingTextC(state: MutableState<String>): String = state.value
    private fun websiteSharingTextD(state: MutableState<String>): String = state.value
    private fun isWebsiteSharingEnabled(state: MutableState<Boolean>): Boolean = state.value
    /**
     * The write goes to snapshot state, so composables that read this holder see the new value
     * when they next recompose.
     */
    private fun setWebsiteSharingEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    private fun websiteSharingFlagA(state: MutableState<Boolean>): Boolean = state.value
    private fun setWebsiteSharingFlagA(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    private fun websiteSharingFlagB(state: MutableState<Boolean>): Boolean = state.value
    private fun setWebsiteSharingFlagB(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    private fun websiteSharingLink(state: MutableState<String>): String = state.value
    private fun setClubSettingsName(state: MutableState<String>, value: String) { state.value = value }

    /**
     * Uses intValue on MutableIntState, which reads and writes a primitive Int without boxing;
     * hours are stored as given with no range check, so start may exceed end.
     */
    private fun setBusinessHoursStart(state: MutableIntState, value: Int) { state.intValue = value }
    private fun setBusinessHoursEnd(state: MutableIntState, value: Int) { state.intValue = value }
    /**
     * Unlike start and end, the limit holder is nullable, so passing null clears it instead of
     * storing a number.
     */
    private fun setBusinessHoursLimit(state: MutableState<Int?>, value: Int?) { state.value = value }
    private fun setGameFeesNote(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setTablePriceName(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setTablePriceAmount(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setTablePriceCurrency(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setTablePriceUnit(state: MutableState<String?>, value: String?) { state.value = value }
    /**
     * Minimum and maximum are written independently, and nothing here keeps the minimum at or
     * below the maximum.
     */
    private fun setTablePriceMinimum(state: MutableIntState, value: Int) { state.intValue = value }
    private fun setTablePriceMaximum(state: MutableIntState, value: Int) { state.intValue = value }
    private fun setTablePriceDiscount(state: MutableState<Int?>, value: Int?) { state.value = value }
    private fun setTablePriceSurcharge(state: MutableState<Int?>, value: Int?) { state.value = value }
    private fun setLoyaltyTier(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setLanguageCode(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setCalendarStartDay(state: MutableIntState, value: Int) { state.intValue = value }
    private fun setCalendarEndDay(state: MutableIntState, value: Int) { state.intValue = value }
    private fun setCalendarNote(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setCalendarTitle(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setTimeSheetStart(state: MutableState<String?>, value: String?) { state.value = value }
    private fun setTimeSheetEnd(state: MutableState<String?>, value: String?) { state.value = value }

    /**
     * Passing null clears the stored config, which webSharingConfigOf then returns as null.
     */
    private fun setWebsiteSharingConfig(
        state: MutableState<WebSharingConfig?>,
        value: WebSharingConfig?
    ) {
        state.value = value
    }

    /**
     * Takes read-only State, so it can read state owned elsewhere but cannot write it.
     */
    private fun websiteSharingStateText(state: State<String>): String = state.value

    private fun clubSnapshotOf(state: androidx.compose.runtime.State<ClubSnapshot?>): ClubSnapshot? = state.value

    private fun setWebsiteSharingTextA(state: MutableState<String>, value: String) { state.value = value }
    private fun setWebsiteSharingTextB(state: MutableState<String>, value: String) { state.value = value }
    private fun setWebsiteSharingTextC(state: MutableState<String>, value: String) { state.value = value }
    private fun setWebsiteSharingTextD(state: MutableState<String>, value: String) { state.value = value }
    private fun setWebsiteSharingLink(state: MutableState<String>, value: String) { state.value = value }

    /**
     * Returns the status as held; the non-null State type means no null check is needed.
     */
    private fun websiteSharingStatusOf(state: State<WebSharingStatus>): WebSharingStatus = state.value
