package com.sellerex.id.ui

import android.os.Parcel
import com.sellerex.id.util.KParcelable

/**
 * What the entries of the logged-in screens that hold no state share: a way back, the back bar and
 * the logged-in head (the landscape ones on a mobile in landscape), and an empty parcel.
 */
abstract class LoggedInBackEntry : BackStack.Entry(), KParcelable {
    override fun hasBackAction() = true

    override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int =
        clampOffset(width, start, end)

    override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> =
        if (mainActivity.resources.isMobileLandscape) NavigationBackLandscapeFragment::class.java
        else NavigationBackLightFragment::class.java

    override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
        if (mainActivity.resources.isMobileLandscape) HeadLandscapeFragment::class.java
        else HeadLoggedInFragment::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}
