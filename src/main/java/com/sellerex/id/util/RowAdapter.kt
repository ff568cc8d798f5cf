/*
 * Adapter that shows a list of Row objects, using each row's viewType as the layout resource to
 * inflate. Binding fills built-in DividerRow, ErrorRow and MessageRow views, then calls onBindRow
 * for subclasses. A holder given a changeListener during binding subscribes to rowObservable and
 * unsubscribes when recycled.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.background.ShadowFactory.CornerPosition
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.ui.binding.setTextKeyLinkSpanned
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer

open class RowAdapter(rows: List<Row> = emptyList()) : androidx.recyclerview.widget.RecyclerView.Adapter<RowAdapter.RowViewHolder>() {
    /**
     * Assigning rows does not notify the adapter; callers must dispatch changes themselves.
     */
    var rows = rows
    /**
     * Calling notifyObservers on this runs the changeListener of every bound holder that set one.
     */
    val rowObservable = RowObservable()

    final override fun getItemCount() = rows.size

    final override fun getItemViewType(position: Int) = rows[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder =
        createRowViewHolder(parent, viewType)

    final override fun onViewRecycled(holder: RowViewHolder) {
        // Clearing the listener and unsubscribing stops a reused holder from reacting for its
        // previous row.
        holder.changeListener = null
        rowObservable.deleteObserver(holder)
    }

    final override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val row = rows[position]
        holder.row = row
        when (row) {
            is DividerRow -> {
                // The divider gets a middle-segment drop shadow.
                val view = holder.containerView.findViewById<View>(R.id.listDivider)
                view.addDropShadow(shape = CornerPosition.MIDDLE)
            }
            is ErrorRow -> {
                val responseErrorTitle = holder.containerView.findViewById<TextView>(R.id.errorTitleTextView)
                responseErrorTitle.setTextKeyLinkSpanned(row.error.titleKey)

                val responseErrorText = holder.containerView.findViewById<TextView>(R.id.errorTextTextView)
                // A replacement fills its placeholder; none gives no replacements.
                responseErrorText.setTextKeyWithReplacements(row.error.textKey, *listOfNotNull(row.error.replacement).toTypedArray())

                val responseErrorButton = holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                // The retry button always shows the same fixed text key.
                responseErrorButton.setTextKeyLinkSpanned("account_friend_api_error_server_btn_retry")
            }
            is MessageRow -> {
                val message = holder.containerView.findViewById<TextView>(R.id.message_text)
                message.setTextKeyLinkSpanned(row.messageKey)
            }
        }
        // Runs after the built-in binding, so subclasses can override it. A changeListener set
        // here is what the check below registers.
        onBindRow(holder, position, row)
        if (holder.changeListener != null) {
            rowObservable.addObserver(holder)
        }
    }

    open fun onBindRow(holder: RowViewHolder, position: Int, row: Row) = Unit

    open fun createRowViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // viewType must be a layout resource id, since it is inflated directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return RowViewHolder(view)
    }

    class RowViewHolder(val containerView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView), Observer {
        var changeListener: ((Observable, Any?) -> Unit)? = null
        var row: Row? = null

        override fun update(o: Observable, arg: Any?) {
            changeListener?.invoke(o, arg)
        }
    }
}
