package com.sellerex.id.ui.profile

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The vertical list layout of the ID window's lists. */
open class LinearLayoutManagerWrapper(context: Context?) : LinearLayoutManager(context)
