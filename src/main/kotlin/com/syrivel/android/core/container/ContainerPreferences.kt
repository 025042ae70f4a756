/*
 * Keeps a private preferences file per edition and branch, and records there that the home page
 * was shown.
 */
package com.syrivel.android.core.container

import android.content.Context
import android.content.SharedPreferences

private const val HOME_DISPLAYED = "home_displayed"

/**
 * The preferences of the current edition branch.
 */
fun editionPreference(context: Context): SharedPreferences {
    val edition = ContainerCore.getCurrentEdition(context)
    // Code "spring" on branch "master" gives "edition_spring_master".
    return context.getSharedPreferences("edition_${edition.code}_${edition.branch}", Context.MODE_PRIVATE)
}

fun setHomeDisplayed(context: Context) {
    editionPreference(context).edit().putBoolean(HOME_DISPLAYED, true).apply()
}
