/*
 * Drives a back-stack transition with three one-shot signals. The enter signal completes once
 * every new fragment's view is ready. The transition job finishes only after both exit and replace
 * have been signalled, and cancel fails all three. When the new fragments include a GameFragment
 * and the video file exists, setFragments also covers the window with the video view and hides the
 * game screen's content until the view's animation ends or fails.
 */
package com.sellerex.id.ui.game

import android.media.MediaPlayer
import android.view.ViewGroup
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.LogoVideoView
import com.sellerex.id.util.failUi
import com.sellerex.id.util.rectOnScreen
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.successUi
import com.sellerex.id.view.SweepImageView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.util.concurrent.CancellationException

/**
 * Transition into the GameFragment of a new game: the reveal video (LogoVideoView) plays over the
 * window, from the row's sweep image to the game icon of the screen's header, while the screen's
 * content is hidden. Without the video the screen enters like with the default transition.
 */
internal class RevealVideoController(
    private val mainActivity: MainActivity,
    private val gameName: String,
    private val imageView: SweepImageView
) : BackStack.TransitionController {

    private val enterSignal = CompletableDeferred<Unit>()
    private val exitSignal = CompletableDeferred<Unit>()
    private val replaceSignal = CompletableDeferred<Unit>()

    /**
     * Completes only after both exitSignal and replaceSignal complete. If either one fails, for
     * example through cancel, its await throws and the job ends exceptionally.
     */
    override val transitionJob: Deferred<Pair<Unit, Unit>> = GlobalScope.async { Pair(exitSignal.await(), replaceSignal.await()) }

    override val isTransitioning: Boolean
        get() = transitionJob.isActive

    /**
     * This is the enter signal, not transitionJob, so it does not wait on exit, replace or the
     * video.
     */
    override val transition: Deferred<*>
        get() = enterSignal

    override fun setFragments(newFragments: List<BaseFragment>) {
        val readySignals = newFragments.map { it.viewReady }
        // Enter completes once every viewReady deferred succeeds and fails if any of them fails.
        // With an empty list it completes at once.
        GlobalScope.async { readySignals.awaitAll() }.subscribe({ enterSignal.complete(Unit) }, { enterSignal.completeExceptionally(it) }, null)
        // Only the first GameFragment gets the video. With no GameFragment, or no stored file,
        // only the signals drive the transition.
        val gameFragment = newFragments.filterIsInstance<GameFragment>().firstOrNull() ?: return
        val videoFile = SupercellId.sharedServices.localization.videoStore.getAssetFile(REVEAL_VIDEO)
            ?.takeIf { it.exists() } ?: return

        val mediaPlayer = MediaPlayer()
        // If the data source cannot be set, the player is released at once and the video is
        // skipped, so the content is never hidden.
        try {
            mediaPlayer.setDataSource(videoFile.path)
        } catch (e: Exception) {
            mediaPlayer.release()
            return
        }
        // The view prepares and starts the player once its surface exists.
        val videoView = LogoVideoView(mainActivity, mediaPlayer, gameName)
        val root = mainActivity.window.decorView as ViewGroup
        root.addView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoView.idLogoFrameOnScreen = imageView.rectOnScreen()
        // The content stays hidden until done runs, so nothing shows beneath the video.
        gameFragment.setContentAlpha(0f)
        // The end frame is set later, on the UI thread, once the game fragment reports where its
        // header icon sits.
        gameFragment.systemImageRect.successUi { rect -> videoView.gameLogoFrameOnScreen = rect }

        // Both success and failure use this, so the content always returns and the player is
        // always released, however the animation ends.
        val done = { _: Any? ->
            gameFragment.setContentAlpha(1f)
            root.removeView(videoView)
            mediaPlayer.release()
        }
        videoView.animationComplete.successUi(done).failUi(done)
    }

    override fun signalExit() {
        exitSignal.complete(Unit)
    }

    override fun signalReplace() {
        replaceSignal.complete(Unit)
    }

    override fun cancel() {
        enterSignal.completeExceptionally(CancellationException())
        exitSignal.completeExceptionally(CancellationException())
        replaceSignal.completeExceptionally(CancellationException())
    }

    companion object {
        // The reveal video in the remote video assets
        private const val REVEAL_VIDEO = "reveal.mp4"
    }
}
