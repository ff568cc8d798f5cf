/*
 * Shared helpers that UI classes build on: window fullscreen and keyboard state, fragment argument
 * building, device-shape flags from resources, mapping a presentation request onto a back-stack
 * entry, opening URLs, and checking system animation settings. The device-shape flags combine,
 * e.g. isMobileLandscape uses both isLandscape and isSortOfATablet.
 */
package com.sellerex.id.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcelable
import android.os.Build
import android.provider.Browser
import android.provider.Settings
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

fun Activity.isFullscreen(): Boolean {
    val window = this.getWindow()
    val flags = window.attributes.flags.toLong()
    // OR-ing the flag in leaves the value unchanged only when FLAG_FULLSCREEN is already set, so
    // the comparison is true exactly then.
    return flags or WindowManager.LayoutParams.FLAG_FULLSCREEN.toLong() == flags
}

/**
 * Adds one argument (a String or a Parcelable) to the fragment's arguments and returns the fragment.
 */
fun <T : Fragment> T.withArgument(key: String, value: Any?): T {
    // Existing arguments are reused so earlier keys survive; a new Bundle is made only when none
    // exist.
    val args = arguments ?: Bundle()
    // Values must be a Parcelable, a String or null, since anything else fails the String? cast
    // with ClassCastException.
    when (value) {
        is Parcelable -> args.putParcelable(key, value)
        else -> args.putString(key, value as String?)
    }
    // The assignment is what attaches a newly created Bundle to the fragment.
    arguments = args
    return this
}

/**
 * Null when the fragment is detached or hosted by another activity type.
 */
fun Fragment.mainActivity() = activity as? MainActivity

/**
 * Comes from the isSortOfATablet boolean resource, not from measuring the screen.
 */
val Resources.isSortOfATablet: Boolean
    get() = getBoolean(R.bool.isSortOfATablet)

val Resources.isLandscape: Boolean
    get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * True only in landscape when the isSortOfATablet resource is false.
 */
val Resources.isMobileLandscape: Boolean
    get() = isLandscape && !isSortOfATablet

val Resources.isSmallScreen: Boolean
    get() = getBoolean(R.bool.isSmallScreen)

fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The decor root's window token picks the window whose soft keyboard is hidden, and flag 0
    // requests no extra hide options.
    val rootView = window.decorView.rootView
    inputMethodManager.hideSoftInputFromWindow(rootView.windowToken, 0)
}

/**
 * Maps a presentation request to the entry that opens it, or null for types without a screen here.
 */
internal fun PresentationInfo.toBackStackEntry(): BackStack.Entry? {

    // Default parses displayName as a query string, e.g. "p=123" gives profile id 123 and keeps
    // the whole string; a null displayName or a missing p yields null.
    when (this) {
        is PresentationInfo.Default       -> {
            // The profile id is carried in the "p" query parameter
            return displayName?.let { name ->
                UrlQuerySanitizer().also { it.setAllowUnregisteredParamaters(true); it.parseQuery(name) }
                        .getValue("p")?.let { profileId -> PublicProfileFragment.BackStackEntry(profileId, null, null, null, null, null, false, name) }
            }
        }
        is PresentationInfo.PublicProfile -> {
            // Only the scid is known, so name and image stay null.
            return PublicProfileFragment.BackStackEntry(null, scid, null, null, null, null, false, null)
        }
        is PresentationInfo.FriendInfo    -> {
            // Friend info also pre-fills the name and image URL.
            return PublicProfileFragment.BackStackEntry(null, scid, name, imageUrl, null, null, false, null)
        }
        is PresentationInfo.Messages      -> {
            return MessagesFragment.BackStackEntry()
        }
        else                              -> {
            return null
        }
    }
}

/**
 * Opens the URL in whatever app handles ACTION_VIEW; EXTRA_APPLICATION_ID carries this package so
 * a browser can reuse the tab it opened for this app.
 */
internal fun Activity.openUrl(url: String) {
    val uri = Uri.parse(url)
    Intent(Intent.ACTION_VIEW, uri).apply {
        putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
        // When no app can handle the URI the exception is swallowed and nothing opens.
        try {
            startActivity(this)
        } catch (ignored: ActivityNotFoundException) {
        }
    }
}

fun Context.areSystemAnimationsEnabled(): Boolean {
    val resolver = contentResolver
    // From API 17 these scales are read from Settings.Global, before that from Settings.System,
    // and a missing value defaults to 1.
    val (animation, transitionAnimation) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                (Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
                        to Settings.Global.getFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f))
            } else {
                (Settings.System.getFloat(resolver, Settings.System.ANIMATOR_DURATION_SCALE, 1f)
                        to Settings.System.getFloat(resolver, Settings.System.TRANSITION_ANIMATION_SCALE, 1f))
            }
    // Either scale at zero counts as disabled, e.g. animator 1.0 with transition 0.0 returns
    // false.
    return animation != 0f && transitionAnimation != 0f
}
