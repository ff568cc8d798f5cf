/*
 * Shows the maintenance screen. Its title, text and retry button take their localization keys from
 * the error that NormalizedError builds for the message "maintenance". The nested BackStackEntry
 * tells the back stack how to lay out this screen: a close-style navigation bar and the head
 * fragment that fits the orientation, and it declares no back action. It holds no fields, so its
 * parcel is empty both ways.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Shown instead of the window's screens while the remote configuration reports maintenance. Retry
 * goes back; MainActivity rebuilds the stack once maintenance ends.
 */
class MaintenanceModeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_maintenance_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One error object supplies all three keys, so title, text and button always belong to the
        // same message.
        val error = NormalizedError.fromMessage("maintenance")
        view.findViewById<TextView>(R.id.maintenanceTitleTextView).setTextKeyWithCallback(error.titleKey)
        view.findViewById<TextView>(R.id.maintenanceTextTextView).setTextKeyWithCallback(error.textKey)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.maintenanceRetryButton).apply {
            setTextKeyWithCallback(error.buttonKey)
            // The listener keeps a reference to this fragment so it can act on it when tapped.
            setOnClickListener(MaintenanceRetryListener(this@MaintenanceModeFragment))
        }
    }

    /**
     * The entry has no state: writeToParcel writes nothing, and the Parcel constructor reads
     * nothing back.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        /**
         * The head gets the same width as in HeadLandscapeFragment, which is the clamped offset
         * between the start and end insets.
         */
        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int =
                HeadLandscapeFragment.headWidth(width, start, end)

        /**
         * It uses close navigation rather than back navigation, which matches hasBackAction
         * returning false.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> =
                if (mainActivity.resources.isMobileLandscape) NavigationCloseLandscapeFragment::class.java
                else NavigationCloseLightFragment::class.java

        /**
         * Landscape on a mobile uses the landscape head, and every other case uses the logged-in
         * head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
                if (mainActivity.resources.isMobileLandscape) HeadLandscapeFragment::class.java
                else HeadLoggedInFragment::class.java

        override fun bodyFragmentClass(): Class<out BaseFragment> = MaintenanceModeFragment::class.java

        override fun hasBackAction(): Boolean = false

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
