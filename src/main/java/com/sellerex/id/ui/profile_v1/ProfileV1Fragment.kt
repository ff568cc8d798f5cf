/*
 * Shows a profile screen split into a head fragment and a body fragment that holds a two-page
 * ViewPager, and describes their layout for the back stack. Once its activity exists, the body
 * finds the HeadFragment in the R.id.head container of the same FragmentManager and binds the
 * head's tab bar to its pager, then rebinds it with null when its view goes. A tab index restored
 * into the head is applied to the pager in the body's onViewStateRestored and then cleared.
 * BackStackEntry supplies the head sizes, the top inset and both fragment classes, and carries no
 * data through a Parcel.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.BackgroundDrawable
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ViewUtils
import kotlin.math.max
import kotlin.math.roundToInt

class ProfileV1Fragment : BaseFragment() {
    private class TabPagerAdapter(fm: FragmentManager)
            : FragmentPagerAdapter(fm) {
        /**
         * Constructor references; getItem builds a new fragment from one on each call, and a
         * position outside 0 and 1 throws from the array.
         */
        private val factories = arrayOf(::FirstTabFactory, ::SecondTabFactory)

        override fun getCount(): Int {
            return factories.size
        }

        override fun getItem(position: Int): Fragment {
            return factories[position].invoke()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_v1, container, false)
    }

    /**
     * Works only while the view exists, since requireView throws before onCreateView and after
     * onDestroyView.
     */
    private fun getPager(): ViewPager {
        return requireView().findViewById(R.id.tab_pager_v1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val pagerAdapter = TabPagerAdapter(childFragmentManager)
        val pager = getPager()
        pager.adapter = pagerAdapter

        // Finds the head by container id among the fragments of this fragment's own manager; if
        // none is a HeadFragment the chain yields null and nothing is bound.
        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance(HeadFragment::class.java)?.firstOrNull()?.attachPager(pager)

        val tabbar = requireView().findViewById<LinearLayout>(R.id.tabs)
        val tabs = tabbar?.let { TabNavigator.tabViews(it) }
        // Only the first and last tabs get rounded end backgrounds; with a single tab, when takes
        // the first branch, so that tab gets only the start background.
        tabs?.forEachIndexed { index, tab ->
            when {
                index == 0 -> {
                    tab.setBackgroundResource(R.drawable.tab_button_start)
                }
                (index == tabs.size - 1) -> { // the last item
                    tab.setBackgroundResource(R.drawable.tab_button_end)
                }
            }
        }

        if (tabs != null) {
            TabNavigator.bindTabs(context, tabs, pager, TabPageListener(requireContext(), tabs))
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Runs after onActivityCreated, so the pager already has its adapter when the pending
        // index is set. The index is cleared after use so a later pass leaves the pager alone, and
        // the head is then highlighted from the pager's actual page, which also covers the case
        // with no pending index.
        val head = fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance(HeadFragment::class.java)?.firstOrNull()
        if (head != null) {
            head.selectedTab?.let { getPager().currentItem = it }
            head.selectedTab = null
            head.selectTab(getPager().currentItem)
        }

        val tabbar = requireView().findViewById<LinearLayout>(R.id.tabs)
        val tabs = tabbar?.let { TabNavigator.tabViews(it) }
        // Repeats the highlight on the body's own tab bar for the same page.
        if (tabs != null) {
            TabNavigator.highlightTab(context, tabs, getPager().currentItem)
        }
    }

    override fun onDestroyView() {
        // Rebinds the head tabs with a null pager before super, so the head keeps no listener tied
        // to a pager whose view is going away.
        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance(HeadFragment::class.java)?.firstOrNull()?.attachPager(null)

        super.onDestroyView()
    }

    class HeadFragment : BaseFragment() {
        /**
         * Tab index restored from saved state and not yet applied; null when there is none or
         * after the body has applied it.
         */
        var selectedTab: Int? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Checks the key first because getInt returns 0 for a missing key, which would look
            // like a saved first tab.
            if(savedInstanceState?.containsKey("selectedTab") == true)
                selectedTab = savedInstanceState.getInt("selectedTab")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_profile_v1_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val emailTextView = requireView().findViewById<TextView>(R.id.emailTextView)
            emailTextView?.text = SupercellId.sharedServices.emailOrPhoneNumber()

            // Binds the head tabs before the body supplies its pager; the highlight uses the
            // pending index or falls back to the first tab.
            attachPager(null)
            selectTab(selectedTab ?: 0)

            val blueView = requireView().findViewById<FrameLayout>(R.id.blueArea)
            if (blueView != null) {
                // Without a MainActivity no background drawable is set.
                val activity = mainActivity()
                if (activity != null) {
                    val drawable = BackgroundDrawable(activity)
                    drawable.setShown(true, false)
                    ViewCompat.setBackground(blueView, drawable)
                }

                if (Build.VERSION.SDK_INT < 18) {
                    blueView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            }

            val checkmarkStripLeftInset = requireView().findViewById<ImageView>(R.id.checkmarkstripLeftInset)
            if (checkmarkStripLeftInset != null) {
                // animate() is not called on this copy, unlike the left and right strips in
                // applyEnterAnimation.
                checkmarkStripLeftInset.setImageDrawable(PolylineDrawable.create())
            }

            if(resources.isMobileLandscape) {
                // In mobile landscape, header and content get a negative start margin of
                // shadowIndent while their left offset grows by the same amount, and the tab bar
                // gets only the margin.
                val shadowIndent = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

                // header
                val header = view.findViewById<FrameLayout>(R.id.root)
                if(header != null) {
                    ViewUtils.setStartMargin(header, -shadowIndent)
                    ViewUtils.setLeftOffset(header, ViewUtils.getLeftOffset(header) + shadowIndent)
                }

                // content
                val content = view.findViewById<LinearLayout>(R.id.content)
                if(content != null) {
                    ViewUtils.setStartMargin(content, -shadowIndent)
                    ViewUtils.setLeftOffset(content, ViewUtils.getLeftOffset(content) + shadowIndent)
                }

                // tab bar
                val tabBar = view.findViewById<FrameLayout>(R.id.head_tab_bar)
                if(tabBar != null) {
                    ViewUtils.setStartMargin(tabBar, -shadowIndent)
                }

                // tab inset background
                val tabInset = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
                // The background strip moves the opposite way, by a positive shadowIndent margin.
                val tabBarBg = view.findViewById<View>(R.id.head_tab_bar_background)
                if(tabBarBg != null) {
                    ViewUtils.setStartMargin(tabBarBg, shadowIndent)
                }

                // tab items
                val tabButtons = view.findViewById<FrameLayout>(R.id.head_tab_bar)
                if(tabButtons != null) {
                    val tabs = TabNavigator.headTabViews(tabButtons)
                    tabs?.forEach {
                        ViewUtils.setStartMargin(it, -tabInset + shadowIndent)
                    }
                }

            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            // Writes only a still-pending index; once the body has applied and cleared it, nothing
            // is saved.
            selectedTab?.let { outState.putInt("selectedTab", it) }
            super.onSaveInstanceState(outState)
        }

        override fun applyEnterAnimation(view: View, kind: EnterAnimation, animated: Boolean) {
            super.applyEnterAnimation(view, kind, animated)

            // Only ENTER runs these animations; other kinds get just what super applies. Every
            // start delay carries the same 130ms lead.
            when(kind) {
                EnterAnimation.ENTER -> {
                    val checkMarkStrip = this.view?.findViewById<View>(R.id.checkmarkstrip)
                    if (checkMarkStrip != null) {
                        // The arc is reset to progress 0 and holds there until its animator starts
                        // at 1060ms; running 660ms, it ends at 1720ms.
                        val drawable = ArcDrawable()
                        val imageView = checkMarkStrip.findViewById<ImageView>(R.id.checkmarkstripCenterCircle)
                        imageView.setImageDrawable(drawable)
                        drawable.animator?.cancel()
                        drawable.animator = null
                        drawable.setProgress(0f)
                        drawable.invalidateSelf()
                        val animator = ValueAnimator.ofFloat(0f, 1f)
                        animator.interpolator = DecelerateInterpolator()
                        animator.startDelay = 130L + 930L
                        animator.duration = 660L
                        animator.addUpdateListener(ArcUpdateListener(drawable))
                        animator.start()
                        drawable.animator = animator

                        // Both side strips start their own animations at once; the right one is a
                        // single line from x = 40dp to x = 0 at y = 20dp.
                        val leftDrawable = PolylineDrawable.create()
                        val leftView = checkMarkStrip.findViewById<ImageView>(R.id.checkmarkstripLeft)
                        leftView.setImageDrawable(leftDrawable)
                        leftDrawable.animate()

                        val rightDrawable = PolylineDrawable(arrayOf(PointF(40f * DensityValues.density, 20f * DensityValues.density), PointF(0f * DensityValues.density, 20f * DensityValues.density)))
                        val rightView = checkMarkStrip.findViewById<ImageView>(R.id.checkmarkstripRight)
                        rightView.setImageDrawable(rightDrawable)
                        rightDrawable.animate()

                        val checkMarkDrawable = CheckmarkDrawable()
                        val checkMark = checkMarkStrip.findViewById<ImageView>(R.id.checkmarkstripCheckmark)
                        checkMark.setImageDrawable(checkMarkDrawable)
                        checkMarkDrawable.animator?.cancel()
                        checkMarkDrawable.animator = null

                        // Puts the checkmark at t = 0, at double size, and fully transparent;
                        // progress must be set before updateColor, which reads it.
                        checkMarkDrawable.updatePath(0f)
                        checkMarkDrawable.progress = 0f
                        checkMarkDrawable.updateColor()
                        checkMarkDrawable.invalidateSelf()
                        val interpolator = DecelerateInterpolator()
                        // No interpolator is set on this animator; the DecelerateInterpolator goes
                        // to the listener instead. Starting at 1280ms and lasting 440ms, it ends
                        // at 1720ms, together with the arc.
                        val checkmarkAnimator = ValueAnimator.ofFloat(0f, 1f)
                        checkmarkAnimator.startDelay = 130L + 1150L
                        checkmarkAnimator.duration = 440L
                        checkmarkAnimator.addUpdateListener(ProgressUpdateListener(checkMarkDrawable, interpolator))
                        checkmarkAnimator.start()
                        checkMarkDrawable.animator = checkmarkAnimator
                    }

                    val loggedInLabel = this.view?.findViewById<TextView>(R.id.loggedInLabel)
                    if (loggedInLabel != null) {
                        // Starts 8dp low and transparent, then rises into place and fades to half
                        // opacity from 1400ms over 1100ms.
                        loggedInLabel.translationY = 8f * DensityValues.density
                        loggedInLabel.alpha = 0f
                        val animator = loggedInLabel.animate()
                        animator.translationY(0f * DensityValues.density)
                        animator.alpha(0.5f)
                        animator.startDelay = 130L + 1270L
                        animator.duration = 1100L
                        animator.interpolator = Interpolators.standard()
                        animator.start()
                    }

                    val emailTextView = this.view?.findViewById<TextView>(R.id.emailTextView)
                    if (emailTextView != null) {
                        // Same motion as the label, starting 200ms later at 1600ms and ending
                        // fully opaque.
                        emailTextView.translationY = 8f * DensityValues.density
                        emailTextView.alpha = 0f
                        val animator = emailTextView.animate()
                        animator.translationY(0f * DensityValues.density)
                        animator.alpha(1f)
                        animator.startDelay = 130L + 1470L
                        animator.duration = 1000L
                        animator.interpolator = Interpolators.standard()
                        animator.start()
                    }
                }
                else -> {
                }
            }
        }

        fun attachPager(pager: ViewPager?) {
            // Does nothing before the view exists or when the tab bar yields no tab views; pager
            // may be null to unbind.
            val tabbar = view?.findViewById<FrameLayout>(R.id.head_tab_bar)
            if (tabbar != null) {
                val tabs = TabNavigator.headTabViews(tabbar)
                if (tabs != null) {
                    TabNavigator.bindHeadTabs(context, tabs, pager, TabSelectionListener(tabs, this, pager))
                }
            }
        }

        /**
         * Changes only the head highlight, not the pager page.
         */
        fun selectTab(i: Int) {
            val tabbar = view?.findViewById<FrameLayout>(R.id.head_tab_bar)
            if (tabbar != null) {
                val tabs = TabNavigator.headTabViews(tabbar)
                if (tabs != null) {
                    TabNavigator.highlightTab(context, tabs, i, false)
                }
            }
        }

        companion object {
        }
    }

    class BackStackEntry() : BackStack.Entry(), KParcelable {
        /**
         * hasBackAction returns this flag, which nothing in this class changes from false.
         */
        private var backEnabled = false

        /**
         * Reads nothing, matching writeToParcel, which writes nothing, so a restored entry is a
         * fresh default.
         */
        constructor(parcel: Parcel) : this()

        override fun hasBackAction(): Boolean {
            return backEnabled
        }

        override fun topInset(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // Gives a 10%-of-height inset only when height exceeds both system insets by at least
            // 460dp. At density 1, height 1280 and insets 720 leave 560, so the inset is 128.
            if (height - top - bottom >= (460f * DensityValues.density).roundToInt()) {
                return (height * 0.1f).roundToInt()
            } else {
                return 0
            }
        }

        fun calculateCenterOffset(width: Int, offset: Int, height: Int): Int {
            return computeCenterX(width, offset, height)
        }

        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // The head ends 200dp below the top.
            return (200f * DensityValues.density).roundToInt() + top
        }

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int {
            // Calls the three-argument companion function, not this override, so there is no
            // recursion.
            return headWidth(width, start, end)
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return HeadFragment::class.java
        }

        override fun bodyFragmentClass(): Class<out BaseFragment> = ProfileV1Fragment::class.java

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Space left after end and a 320dp base, clamped to 175–220dp. At density 1,
             * width 1280, start 0 and end 720 give 240, which clamps to 220, so this returns
             * 220.
             */
            fun headWidth(width: Int, start: Int, end: Int): Int {
                // Values are Float pixels from the dp helpers; only the clamped result is rounded
                // before start is added back.
                var available = width - start - end - getBaseWidth()
                val minWidth = getMinWidth()
                val maxWidth = getMaxWidth()

                available = if (available < minWidth) minWidth else if (available > maxWidth) maxWidth else available
                return start + available.roundToInt()
            }

            fun computeCenterX(width: Int, offset: Int, height: Int): Int {
                // Reserves the larger of base width plus height and 52.3% of width, plus the max
                // head width. At density 1 and offset 0, width 2000 and height 300 give max(620,
                // 1046) + 220 = 1266, so centerX is 734; width 1000 and height 600 give 1000 -
                // 1140 = -140, below offset + 40, so the result is 0.
                val centerX = width - (max(getBaseWidth() + height, width * 0.523f) + getMaxWidth()).roundToInt()
                if(centerX < offset + getMinGap().roundToInt()) {
                    return 0
                }

                return centerX
            }

            /**
             * Sizes in pixels for the current density; the gap is the least room centerX must keep
             * to the right of offset.
             */
            private fun getMinGap(): Float {
                return 40f * DensityValues.density
            }

            private fun getMinWidth(): Float {
                return 175f * DensityValues.density
            }

            private fun getMaxWidth(): Float {
                return 220f * DensityValues.density
            }

            private fun getBaseWidth(): Float {
                return 320f * DensityValues.density
            }
        }
    }
}
