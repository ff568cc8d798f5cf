/*
 * A non-modal dialog pinned to the top of the screen that shows notification cards as a stack.
 * addNotification builds an item, puts its view behind the existing cards, hides it and reveals it
 * after layout. Each item's index in items sets its scale, offset, visibility and whether it takes
 * touches. removeNotification drops an item, adds the next queued notification if there is one,
 * and dismisses the dialog once nothing is left.
 */
package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.ThemedDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.whenLaidOut
import java.util.LinkedList
import java.util.Queue

class NotificationDialog(
  internal val activity: Activity
) : ThemedDialog(activity, R.style.SupercellIdNonModalDialog) {

  companion object {
    // Size of the notification stack; items at the last position and beyond are kept hidden.
    var maxVisibleNotifications = 4
  }

  /**
   * Set in onCreate with the locale-adjusted context; addNotification needs it, so the dialog must
   * be created first.
   */
  lateinit var inflater: LayoutInflater

  val pending: Queue<IdNotification.VisibleNotification> = LinkedList()

  /**
   * Stack order: position 0 is the front card, and each item's index mirrors its position here.
   */
  val items: MutableList<NotificationItem> = mutableListOf()

  /**
   * DelayedReveal holds each reveal until at least 150 ms after this time, so a card added at 40
   * ms waits 110 ms.
   */
  internal val startTime: Long = System.currentTimeMillis()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val currentLanguage = SupercellId.sharedServices.config.locale
    val config = activity.resources.configuration

    // Builds a context whose resources use the configured locale: newer APIs get a configuration
    // context, and older ones update a themed wrapper in place.
    val ctx = config.let {
      val copy = Configuration(it)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        copy.setLocale(currentLanguage)
        activity.createConfigurationContext(copy)
      } else {
        @Suppress("DEPRECATION")
        copy.locale = currentLanguage

        val themedContext = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
        @Suppress("DEPRECATION")
        themedContext.resources.updateConfiguration(copy, activity.resources.displayMetrics)

        themedContext
      }
    }

    inflater = LayoutInflater.from(ctx)
    val root = inflater.inflate(R.layout.dialog_notification, null, false)
    ViewCompat.setLayoutDirection(root, if (SupercellId.sharedServices.config.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR)
    setContentView(root)

    val isWideLandscape = activity.resources.getBoolean(R.bool.isWideLandscape)
    // Wide landscape layouts get a fixed 572 dp width, which is 1144 px at density 2; otherwise
    // the window is full width.
    window?.setLayout(
        if (isWideLandscape) (572 * DensityValues.density).toInt() else WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT)

    setCancelable(false)
  }

  override fun show() {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.apply {
      // The window starts not focusable and becomes focusable only after the system UI flags are
      // copied below.
      addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
      setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
      addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      }
      if (activity.isFullscreen()) {
        addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
      }
    }
    super.show()

    // Copies the activity's system UI visibility to the dialog and adds the fullscreen flags when
    // the activity is fullscreen; sticky immersive mode is added only from API 19.
    window?.apply {
      val parentDecorView = activity.window.decorView
      var uiOptions = parentDecorView.systemUiVisibility

      if (activity.isFullscreen()) {
        uiOptions = uiOptions or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)

        if (Build.VERSION.SDK_INT >= 19) {
          uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
      }

      this.decorView.systemUiVisibility = uiOptions
    }

    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
  }

  override fun onBackPressed() {
    activity.onBackPressed()
  }

  /**
   * The new item goes last in items, so it sits behind every existing card.
   */
  fun addNotification(notification: IdNotification.VisibleNotification) {
    val item = notification.createNotificationView()
    items.add(item)
    updateIndices()

    val view = item.createView(inflater, findViewById<FrameLayout>(R.id.root))
    // Index 0 makes the view the root's first child, so older cards are drawn over it.
    findViewById<FrameLayout>(R.id.root).addView(view, 0)
    item.bindView(view)

    // The listener is stored, not attached; updateLayout attaches it only while the item is at
    // index 0.
    item.touchListener = TapListener(view, AutoDismissAction(this, item),
        ItemClickAction(item))

    view.alpha = 0f

    // After layout, waits out the 150 ms start delay and then gives the view to the item, which
    // applies its stack layout with real sizes.
    view.whenLaidOut(
        DelayedReveal(view, this, item, view))
  }

  fun fadeOut(item: NotificationItem) {
    item.view?.animate()?.setDuration(150L)?.setInterpolator(Interpolators.standard())
        ?.alpha(0f)?.setListener(DismissAnimatorListener(this, item))?.start()
  }

  fun updateIndices() = items.forEachIndexed { index, item ->
    item.index = index
  }

  /**
   * Picks the item class for each notification subtype; the when has no else, so each subtype must
   * be listed.
   */
  fun IdNotification.VisibleNotification.createNotificationView(): NotificationItem = when (this) {
    is IdNotification.VisibleNotification.InviteToPlay -> InviteToPlayNotification(this@NotificationDialog, this)
    is IdNotification.VisibleNotification.FriendRequestCreated -> FriendRequestCreatedNotification(this@NotificationDialog, this)
    is IdNotification.VisibleNotification.Custom -> CustomNotification(this@NotificationDialog, this)
    is IdNotification.VisibleNotification.Promotion -> PromotionNotificationView(this@NotificationDialog, this)
    is IdNotification.VisibleNotification.DonationReceived -> DonationReceivedNotification(this@NotificationDialog, this)
    is IdNotification.VisibleNotification.AddIngameFriends -> AddIngameFriendsNotification(this@NotificationDialog, this)
    is IdNotification.VisibleNotification.FriendRequestsPending -> FriendRequestsPendingNotification(this@NotificationDialog, this)
  }

  internal fun removeNotification(item: NotificationItem) {
    // remove returns false for an item that is already removed, so a second dismissal of the same
    // item does nothing.
    if (items.remove(item)) {
      item.view?.let {
        findViewById<FrameLayout>(R.id.root).removeView(it)
      }
      // A queued notification takes the removed item's place, and adding it refreshes the indices;
      // otherwise the indices are refreshed directly.
      pending.poll()?.let {
        addNotification(it)
      } ?: updateIndices()

      // The dialog closes only when no card is shown and none is queued.
      if (pending.isEmpty() && items.isEmpty()) {
        dismiss()
      }
    }
  }

  abstract class NotificationItem(val notification: IdNotification.VisibleNotification) {
    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View
    abstract fun bindView(view: View)

    open fun onTap() { }
    open fun onDismiss() { }
    abstract fun onShown()

    var touchListener: View.OnTouchListener? = null

    /**
     * Stays -1 until updateIndices runs. Setting the same value does nothing, and becoming 0 calls
     * onShown, even before the view is revealed.
     */
    var index: Int = -1
      set(value) {
        if (field != value) {
          field = value
          updateLayout()

          if (value == 0) {
            onShown()
          }
        }
      }

    var view: View? = null
      set(value) {
        if (field != value) {
          field = value
          value?.let { updateLayout() }
        }
      }

    // Stacks the item behind the ones in front of it: smaller and shifted down per position.
    private fun updateLayout() {
      val v = view ?: return
      val index = index
      if (index < 0) return
      v.setOnTouchListener(if (index == 0) touchListener else null)

      val viewWidth = maxOf(1, v.width)
      val viewHeight = maxOf(1, v.height)
      // Sizes are clamped to 1 px, so an unmeasured view causes no division by zero. Each position
      // shrinks the width by 10 dp: at density 2, a 300 x 100 px card at index 1 gets scale
      // 280/300 ≈ 0.933 and translation 100 − 93.3 + 16 ≈ 22.7 px.
      val scale = maxOf(0f, (viewWidth.toFloat() - 10 * DensityValues.density * index.toFloat()) / viewWidth.toFloat())
      val scaledHeight = viewHeight.toFloat() * scale
      val translation = viewHeight.toFloat() - scaledHeight + index.toFloat() * (8 * DensityValues.density)

      // With the default of 4, indices 0 to 2 animate into place over 300 ms; later ones snap into
      // place invisible and transparent.
      if (index < NotificationDialog.maxVisibleNotifications - 1) {
        v.visibility = View.VISIBLE
        v.animate().alpha(1f)?.setDuration(300L)
            ?.setInterpolator(Interpolators.standard())?.scaleX(scale)?.scaleY(scale)
            ?.translationY(translation)?.start()
      } else {
        v.visibility = View.INVISIBLE
        v.alpha = 0f
        v.scaleX = scale
        v.scaleY = scale
        v.translationY = translation
      }
    }
  }
}
