package com.sellerex.id.ui

/**
 * The confirm dialog of account changes (log out, switch account).
 */
class AccountConfirmDialog : ConfirmDialog() {
    companion object {
        fun newInstance(headingKey: String, descriptionKey: String, okKey: String, cancelKey: String): AccountConfirmDialog =
                AccountConfirmDialog().also {
                    it.arguments = ConfirmDialogBuilder(headingKey, okKey, cancelKey).withDescription(descriptionKey).build().arguments
                }
    }
}
