/*
 * Keeps at most one callback per text, edit-text and image view, in maps keyed weakly, so an entry
 * goes once its view is garbage collected.
 */
package com.sellerex.id.ui.binding

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.util.Collections
import java.util.WeakHashMap

/**
 * The synchronized wrapper guards single calls; iterating one of these maps still needs a lock on
 * that map.
 */
private val textViewCallbacks = Collections.synchronizedMap(WeakHashMap<TextView, (String) -> Unit>())
private val editTextCallbacks = Collections.synchronizedMap(WeakHashMap<EditText, (String) -> Unit>())
private val imageViewCallbacks = Collections.synchronizedMap(WeakHashMap<ImageView, (Any?, AssetLocation) -> Unit>())

// accessed from the callback classes
internal fun getTextViewCallbacks() = textViewCallbacks
internal fun getEditTextCallbacks() = editTextCallbacks
internal fun getImageViewCallbacks() = imageViewCallbacks
