package com.sellerex.id.ui

/**
 * Told by MainActivity about dialogs shown over the ID window.
 */
interface ActivityListener {
    fun onDialogShown(dialog: AnimatedDialogFragment)
}
