package com.sellerex.id.ui

/**
 * The background state of one ID window.
 */
class BackgroundState(val activity: MainActivity)
