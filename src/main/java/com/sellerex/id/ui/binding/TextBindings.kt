/*
 * Extension functions that bind localized strings and images to views asynchronously. Each binder
 * wraps the view in a WeakReference, builds a callback and stores it as the view's entry in a
 * per-view registry before starting the load. The callback later checks that it is still that
 * entry, so only the most recent request for a view takes effect. The text binders differ only in
 * the template they pass to setTextKeyWithCallback, which shapes the loaded string before it is
 * set.
 */
package com.sellerex.id.ui.binding

import android.text.Spannable
import android.text.style.UnderlineSpan
import android.text.SpannableStringBuilder
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.BitmapLoader
import com.sellerex.id.util.subscribeUiWith
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap
import kotlin.math.max

/**
 * If keys repeat, toMap keeps the last pair.
 */
fun TextView.setTextKeyWithReplacements(textKey: String, vararg replacements: Pair<String, CharSequence>, fallback: ((String) -> CharSequence?)? = null) {
    setTextKeyWithMap(textKey, replacements.toMap(), fallback)
}

private fun TextView.setTextKeyWithMap(textKey: String, replacements: Map<String, CharSequence>, fallback: ((String) -> CharSequence?)? = null) {
    setTextKeyWithCallback(textKey, ReplacementTextCallback(replacements, fallback))
}

fun TextView.setTextKeyBoldReplacements(textKey: String) {
    setTextKeyWithCallback(textKey, BoldTextCallback)
}

fun TextView.setTextKeyLinkSpanned(textKey: String, what: Any = UnderlineSpan(), flags: Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) {
    setTextKeyWithCallback(textKey, LinkSpanCallback(what, flags))
}

/**
 * Chooses a unit by comparing the elapsed milliseconds against fixed thresholds, then truncates
 * the count. For example, 90 minutes (5,400,000 ms) is under a day, so it gives the hour key with
 * time 1. Months count as 30 days and years as 365.
 */
fun TextView.setTextKeyTimeAgo(date: Date) {
    val now = Calendar.getInstance().time
    val diff = now.time - date.time
    val replaceKey: String
    val count: Long
    when {
        diff < 3600000L ->      { replaceKey = "date_util_time_ago_minute" ; count = diff / 60000L }
        diff < 86400000L ->     { replaceKey = "date_util_time_ago_hour"   ; count = diff / 3600000L }
        diff < 604800000L ->    { replaceKey = "date_util_time_ago_day"    ; count = diff / 86400000L }
        diff < 2592000000L ->   { replaceKey = "date_util_time_ago_week"   ; count = diff / 604800000L }
        diff < 31536000000L ->  { replaceKey = "date_util_time_ago_month"  ; count = diff / 2592000000L }
        else ->                 { replaceKey = "date_util_time_ago_year"   ; count = diff / 31536000000L }
    }

    setTextKeyWithMap(replaceKey, mapOf("time" to count.toString()))
}

/**
 * A date already past gives a negative diff, which both max calls clamp to 0, so the hours key
 * shows 0. For 2 days 5 hours ahead, days is 2, hours is 5 and the days key is used. Both values
 * are always supplied.
 */
fun TextView.setTextKeyEndsIn(date: Date) {
    val now = Calendar.getInstance().time
    val diff = date.time - now.time

    val hours = max(0L, diff.rem(86400000L) / 3600000L)
    val days = max(0L, diff / 86400000L)

    setTextKeyWithMap(if (days > 0) "date_util_ends_in_days" else "date_util_ends_in_hours", mapOf(
            "hours" to hours.toString(),
            "days" to days.toString()
    ))
}

fun TextView.setTextKeyWithCallback(textKey: String, template: ((TextView, String) -> CharSequence?)? = null) {
    val weakThis = WeakReference(this)
    val callback = TextKeyCallback(weakThis, template)
    // The entry must exist before loadLocalizedString runs, because the callback ignores any
    // result unless it finds itself here. Storing it also displaces any earlier pending callback
    // for this view.
    getTextViewCallbacks()[this] = callback

    SupercellId.sharedServices.localization.loadLocalizedString(textKey, callback)
}

/**
 * Removing the entry makes the pending callback's identity check fail, so the view keeps its
 * current text.
 */
fun TextView.clearPendingTextKey() {
    getTextViewCallbacks().remove(this)
}

fun EditText.setHintKey(hintKey: String) {
    val weakThis = WeakReference(this)
    val callback = EditTextHintCallback(weakThis)
    getEditTextCallbacks()[this] = callback

    SupercellId.sharedServices.localization.loadLocalizedString(hintKey, callback)
}

fun ImageView.setSrcKey(srcKey: String, animate: Boolean = true) {
    val weakThis = WeakReference(this)
    val callback = ImageSrcCallback(weakThis, animate)
    getImageViewCallbacks()[this] = callback

    SupercellId.sharedServices.localization.loadAsset(srcKey, callback)
}

fun ImageView.setAvatarImage(path: String?, animate: Boolean = true) {
    val weakThis = WeakReference(this)
    // A null path, or a name that createWithName returns null for, leads to the unknown-user
    // image.
    val avatarElements = path?.let { AvatarElements.createWithName(it) }

    if (avatarElements != null) {
        val callback = AvatarAtlasCallback(imageView = this, viewRef = weakThis, avatar = avatarElements, animate = animate)

        getImageViewCallbacks()[this] = callback

        SupercellId.sharedServices.localization.loadAsset("portraits.png", callback)
    } else {
        val callback = UnknownAvatarCallback(imageView = this, viewRef = weakThis, animate = animate)

        getImageViewCallbacks()[this] = callback

        SupercellId.sharedServices.localization.loadAsset("unknown_user.png", callback)
    }
}

fun ImageView.setUrlAvatarImage(imageUrl: String?, showLoading: Boolean = true) {
    val weakThis = WeakReference(this)

    // reset image
    setImageDrawable(null)

    imageUrl?.let {
        val callback = RoundedAvatarCallback(imageView = this, viewRef = weakThis, animate = showLoading)
        getImageViewCallbacks()[this] = callback

        // Captured just before the load so that AvatarLoadCallback can tell quick local hits from
        // slower external fetches.
        val startTime = System.currentTimeMillis()

        BitmapLoader.loadBitmap(it).subscribeUiWith(
                this,
                AvatarLoadCallback(callback, startTime),
                AvatarErrorCallback(callback)
        )
    } ?: setAvatarImage(null, showLoading)
}
