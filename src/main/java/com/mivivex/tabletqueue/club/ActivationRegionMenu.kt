/*
 * Shows the club's chosen country and currency and lets the user change them from a searchable
 * bottom sheet. The current preferences come from the controller's club state, so the labels and
 * the check mark follow whatever the controller publishes. A language menu sits beside the region
 * button, and the active club language sets the locale used to display country names. Picking a
 * row closes the sheet and passes the country code to the controller's region call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.Locale

@Composable
fun ActivationPreferences(c:ClubController,enabled:Boolean=true){
    val club by c.club.collectAsState()
    val p=club.preferences
    // Country names are displayed in the active club language, not the device locale.
    val qr=LocalClubLanguage.current; val locale=Locale(qr)
    var choosing by remember{mutableStateOf(false)}; var query by remember{mutableStateOf("")}
    Column(Modifier.fillMaxWidth(),verticalArrangement=Arrangement.spacedBy(8.dp)){
        Row(Modifier.fillMaxWidth(),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(8.dp)){
            ActivationLanguageMenu(LocalClubLanguage.current,c::language)
            // The search text is cleared on each open, so the list starts unfiltered.
            OutlinedButton({query="";choosing=true},enabled=enabled,modifier=Modifier.weight(1f).heightIn(min=48.dp).testTag("activation-region"),contentPadding=PaddingValues(horizontal=10.dp,vertical=0.dp)){
                UiText(if(p.country.isBlank()) uiString("Country / currency") else "${p.country} · ${p.currency}",Modifier.weight(1f),maxLines=2,translate=false)
                Icon(Icons.Outlined.ExpandMore,null,Modifier.size(20.dp))
            }
        }
        // Only the blank-country prompt is translated; a localized country name and currency code
        // are shown as they are.
        UiText(if(p.country.isBlank()) "Select your country / currency to continue." else "${Locale("",p.country).getDisplayCountry(locale)} · ${p.currency}",color=muted,style=MaterialTheme.typography.bodySmall,translate=p.country.isBlank())
    }
    if(choosing){AppSheet("Country / currency",onDismiss={choosing=false}){
        // Input is cut to 80 characters.
        FormField("Search countries",query,{query=it.take(80)})
        // Recomputed only when the query or display language changes. An entry is kept when the
        // query is blank, or when it appears case-insensitively in the country name, code or
        // currency. For example, "eur" keeps every entry whose currency contains EUR. Results are
        // sorted by displayed name.
        val options=remember(query,locale.language){ClubRegion.countries.entries.filter{(code,currency)->query.isBlank()||Locale("",code).getDisplayCountry(locale).contains(query,true)||code.contains(query,true)||currency.contains(query,true)}.sortedBy{Locale("",it.key).getDisplayCountry(locale)}}
        // Rows are keyed by country code. A check marks the stored country, and a message replaces
        // the list when nothing matches.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max=360.dp)){items(options,{it.key}){(country,currency)->TextButton({choosing=false;c.region(country)},Modifier.fillMaxWidth().heightIn(min=48.dp).testTag("activation-region-$country")){UiText(Locale("",country).getDisplayCountry(locale),Modifier.weight(1f),translate=false);UiText(currency,translate=false);if(country==p.country)Icon(Icons.Outlined.Check,uiString("Selected"),Modifier.padding(start=8.dp))}}; if(options.isEmpty())item{UiText(uiString("No matching countries."),color=muted)}}
    }}
}
