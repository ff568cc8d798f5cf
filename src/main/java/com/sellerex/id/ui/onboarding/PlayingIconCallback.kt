/*
 * Receives a loaded game icon and sets it as the start compound drawable of a friend row's
 * playing-name label. The holder is held weakly and compared with the row this callback was made
 * for. An icon that arrives after the holder is released or reused is dropped. The drawable is
 * applied only after the label has been laid out.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.whenLaidOut
import java.lang.ref.WeakReference

    internal class PlayingIconCallback(
        private val holderRef: WeakReference<RowAdapter.RowViewHolder>,
        private val friend: Row,
        private val containerView: View
    ) : (BitmapDrawable) -> Unit {
        override fun invoke(drawable: BitmapDrawable) {
            holderRef.get()?.let { holder ->
                // The holder may have been rebound to another row while the icon was loading
                if (holder.row == friend) {
                    containerView.findViewById<TextView>(R.id.friend_playing_name_label).whenLaidOut {
                        // Start side, so in right-to-left layouts the icon sits on the right.
                        TextViewCompat.setCompoundDrawablesRelative(
                            containerView.findViewById(R.id.friend_playing_name_label),
                            drawable,
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        }
    }
