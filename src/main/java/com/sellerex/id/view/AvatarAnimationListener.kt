/*
 * Resets the avatar view's image animation state to NONE when its animator either ends or is
 * cancelled, and ignores start and repeat.
 */
package com.sellerex.id.view

import android.animation.Animator

class AvatarAnimationListener(private val avatarView: AvatarView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) { avatarView.imageAnimationState = AvatarView.ImageAnimationState.NONE }
    override fun onAnimationCancel(animation: Animator) { avatarView.imageAnimationState = AvatarView.ImageAnimationState.NONE }
}
