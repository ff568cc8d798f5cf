/*
 * Plays a video on a translucent OpenGL surface drawn above the window, and animates a bitmap logo
 * from one on-screen frame to another. The view turns screen rectangles into fractions of its own
 * size and hands them to LogoRenderer. Its updateLayout turns those fractions, the surface aspect
 * and the video aspect into scale and offset targets for the two layers. On the GL thread each
 * frame latches any newly arrived video frame and uploads any pending logo bitmap. It then derives
 * fade-in and fade-out rates from extrapolated playback time and draws the logo layer under the
 * video layer. Player and renderer callbacks are posted to the UI thread to complete the two
 * deferreds, and any GL or setup exception fails both.
 */
package com.sellerex.id.ui.profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.view.Surface
import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.rectOnScreen
import kotlinx.coroutines.CompletableDeferred
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

@SuppressLint("ViewConstructor")
internal class LogoVideoView(
    context: Context,
    mediaPlayer: MediaPlayer,
    game: String
) : GLSurfaceView(context) {
    /**
     * Completed on the UI thread, through post, once the renderer has latched the first video
     * frame; failed instead by onError.
     */
    val videoReady = CompletableDeferred<Unit>()
    /**
     * Completed when the fade-out reaches its end, or failed by onError. The isCompleted checks
     * below turn repeated signals into no-ops.
     */
    val animationComplete = CompletableDeferred<Unit>()

    /**
     * The player and renderer callbacks are wired as the renderer is built, so they are in place
     * before the GL thread or the player can fire them.
     */
    internal val renderer: LogoRenderer = LogoRenderer(mediaPlayer, "AppIcon_$game.png").also {
        // Runs on whatever thread the player delivers on. For a 1920 by 1080 video, videoAspect
        // becomes 1.7778 and the layout targets are recomputed at once.
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
            it.videoAspect = width / height.toFloat()
            it.updateLayout()
        }
        // The fade-out starts where the video ends.
        mediaPlayer.setOnCompletionListener { _ ->
            it.fadeStart = it.videoLayer.playbackTimeMs
        }

        // Invoked on the GL thread from updateTexImage, so the deferred is completed only after
        // posting to the UI thread.
        it.videoLayer.onFirstFrame = {
            post {
                // Video ready, will start animating soon...
                if (!videoReady.isCompleted) {
                    videoReady.complete(Unit)
                }
                // While the view is not visible, continuous rendering gives way to on-demand
                // rendering, so the GL thread stops drawing every frame.
                if (visibility != View.VISIBLE) {
                    renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                }
            }
        }

        // Fires on the GL thread once the fade-out has finished; it is handled like onFirstFrame.
        it.onAnimationComplete = {
            post {
                // Animation complete
                if (!animationComplete.isCompleted) {
                    animationComplete.complete(Unit)
                }
                if (visibility != View.VISIBLE) {
                    renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                }
            }
        }

        // Here `it` is the Exception from the renderer. Both deferreds fail with it unless they
        // have already completed, so waiters on either one see the error.
        it.onError = {
            post {
                if (!videoReady.isCompleted) {
                    videoReady.completeExceptionally(it)
                }
                if (!animationComplete.isCompleted) {
                    animationComplete.completeExceptionally(it)
                }
            }
        }
    }

    /**
     * Compared with Rect equality, so assign a new Rect: mutating the held instance and assigning
     * it back compares equal and is ignored. Before the view has a size the update is skipped, and
     * onSizeChanged applies it later.
     */
    var idLogoFrameOnScreen = Rect()
        set(value) {
            if (field != value) {
                field = value
                updateIdLogoRect(width, height)
            }
        }

    /**
     * Same rules as idLogoFrameOnScreen; this frame sets the target rectangle of the logo layer.
     */
    var gameLogoFrameOnScreen = Rect()
        set(value) {
            if (field != value) {
                field = value
                updateGameLogoRect(width, height)
            }
        }

    /**
     * GLSurfaceView accepts the client version and the config chooser only before setRenderer, so
     * this order must be kept.
     */
    init {
        setEGLContextClientVersion(2)
        // Together with the 8-bit alpha config and the RGBA_8888 holder format, this lets pixels
        // cleared with low alpha show the window content beneath the surface.
        setZOrderOnTop(true)
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        holder.setFormat(PixelFormat.RGBA_8888)
        setRenderer(renderer)
        // A clickable view consumes touches, so taps during the animation do not reach views
        // behind it.
        isClickable = true
    }

    /**
     * Both rectangles are recomputed because their fractions depend on the view's size and on its
     * position on screen.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateIdLogoRect(w, h)
        updateGameLogoRect(w, h)
    }

    /**
     * Maps the screen-space frame into the view's own space as fractions of its size. Example: a
     * view at screen (0, 100) sized 1000 by 2000 and a frame at (250, 600) sized 500 by 200 give
     * x1 250, x2 750, y1 500 and y2 700, so the fraction rect is (0.25, 0.25, 0.75, 0.35).
     */
    private fun updateIdLogoRect(width: Int, height: Int) {
        // A zero size would divide by zero, so nothing is sent until layout gives the view a size.
        if (width > 0 && height > 0) {
            val pos = rectOnScreen()
            val x1 = idLogoFrameOnScreen.left - pos.left
            val x2 = x1 + idLogoFrameOnScreen.width()
            val y1 = idLogoFrameOnScreen.top - pos.top
            val y2 = y1 + idLogoFrameOnScreen.height()
            val r = RectF(x1 / width.toFloat(), y1 / height.toFloat(), x2 / width.toFloat(), y2 / height.toFloat())
            renderer.setIdLogoRect(r)
        }
    }

    /**
     * Same mapping as updateIdLogoRect, applied to the frame the logo layer moves toward.
     */
    private fun updateGameLogoRect(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            val pos = rectOnScreen()
            val x1 = gameLogoFrameOnScreen.left - pos.left
            val x2 = x1 + gameLogoFrameOnScreen.width()
            val y1 = gameLogoFrameOnScreen.top - pos.top
            val y2 = y1 + gameLogoFrameOnScreen.height()
            val r = RectF(x1 / width.toFloat(), y1 / height.toFloat(), x2 / width.toFloat(), y2 / height.toFloat())
            renderer.setGameLogoRect(r)
        }
    }

    /**
     * Its GLSurfaceView.Renderer callbacks run on the GL thread, while the rect setters,
     * videoAspect and fadeStart are written from the UI and player threads. The shared values are
     * volatile for that reason.
     */
    internal class LogoRenderer(
        mediaPlayer: MediaPlayer,
        image: String
    ) : GLSurfaceView.Renderer {
        /**
         * Four vertices in triangle strip order cover the whole clip-space square from -1 to 1.
         * Each vertex holds five floats, so the attribute stride is 20 bytes.
         */
        private val quadCoords = floatArrayOf(
            //  X      Y     Z    U     V
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f
        )

        val videoLayer = VideoLayer(mediaPlayer)
        private val gameTexture = GameLogoLayer(image)
        /**
         * glVertexAttribPointer with a client-side buffer needs a direct buffer in native byte
         * order, sized at four bytes per float.
         */
        private val quadVertices: FloatBuffer = ByteBuffer
            .allocateDirect(quadCoords.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .apply { put(quadCoords).position(0) }

        /**
         * Set when the video completes. Until then it stays at MAX_VALUE and the fade-out does not
         * start, so the renderer's onAnimationComplete waits for it.
         */
        @Volatile
        var fadeStart = Float.MAX_VALUE
        /**
         * Read and written only on the GL thread in onDrawFrame, so onAnimationComplete fires once
         * even though the final-frame check repeats every frame.
         */
        private var completionNotified = false

        /**
         * Surface width over height, set by onSurfaceChanged; it is 1 for a zero-sized surface.
         */
        @Volatile
        private var aspect = 1f

        /**
         * Video width over height, written by the view's size listener; it stays 1 until the
         * player reports a size.
         */
        @Volatile
        var videoAspect = 1f

        /**
         * Both callbacks are called on the GL thread, and the view posts its handling to the UI
         * thread.
         */
        var onAnimationComplete: (() -> Unit)? = null
        var onError: ((Exception) -> Unit)? = null

        /**
         * Fractions of the view size: idLogoRect is where the video starts, and gameLogoRect is
         * where the logo ends up. Each rect is replaced whole rather than mutated.
         */
        @Volatile
        private var idLogoRect = RectF()
        @Volatile
        private var gameLogoRect = RectF()

        companion object GlUtils {
            // Turns a pending GL error into an exception carrying op and the numeric error code.
            // onDrawFrame and onSurfaceCreated route such exceptions to onError.
            fun checkGlError(op: String) {
                val error = GLES20.glGetError()
                if (error != GLES20.GL_NO_ERROR) {
                    throw RuntimeException("$op: glError $error")
                }
            }

            // Returns 0 when either shader fails to compile or the link fails, and callers turn
            // that 0 into an exception. A 0 from glCreateProgram also reaches the final return
            // unchanged.
            fun createProgram(vertexSource: String, fragmentSource: String): Int {
                // Create the vertex shader, fragment shader and GL program object
                val vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
                if (vs == 0) {
                    return 0
                }

                val fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
                if (fs == 0) {
                    return 0
                }

                val program = GLES20.glCreateProgram()
                if (program != 0) {
                    GLES20.glAttachShader(program, vs)
                    checkGlError("glAttachShader")

                    GLES20.glAttachShader(program, fs)
                    checkGlError("glAttachShader")

                    GLES20.glLinkProgram(program)

                    val link = IntArray(1)
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0)
                    // A failed link deletes the program, so no half-built program name is
                    // returned.
                    if (link[0] != GLES20.GL_TRUE) {
                        GLES20.glGetProgramInfoLog(program)
                        GLES20.glDeleteProgram(program)
                        return 0
                    }
                }
                return program
            }

            // Returns the shader name, or 0 when creation or compilation fails; a shader that
            // failed to compile is deleted first.
            private fun loadShader(shaderType: Int, source: String): Int {
                var shader = GLES20.glCreateShader(shaderType)
                if (shader != 0) {
                    GLES20.glShaderSource(shader, source)
                    GLES20.glCompileShader(shader)

                    val compiled = IntArray(1)
                    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
                    if (compiled[0] == 0) {
                        GLES20.glGetShaderInfoLog(shader)
                        GLES20.glDeleteShader(shader)
                        shader = 0
                    }
                }
                return shader
            }
        }

        /**
         * An equal rectangle skips the relayout; a new one recomputes every layer target.
         */
        fun setIdLogoRect(value: RectF) {
            if (idLogoRect != value) {
                idLogoRect = value
                updateLayout()
            }
        }

        fun setGameLogoRect(value: RectF) {
            if (gameLogoRect != value) {
                gameLogoRect = value
                updateLayout()
            }
        }

        /**
         * Derives cover-fit factors by stretching the axis on which the video is relatively wider.
         * Example: a 1080 by 2160 surface (aspect 0.5) and a 1.7778 video give sx 1 and sy 3.5556.
         * The video quad then spans 3.5556 clip widths and one clip height, which keeps the
         * video's shape and crops its sides.
         */
        fun updateLayout() {
            var sx = 1f
            var sy = 1f

            if (aspect > videoAspect) { // ipad type
                sx = aspect / videoAspect
            } else { // iphone type
                sy = videoAspect / aspect
            }

            // Continuing the example, the wide-video branch gives w_px = rint(1920 / 3.5556) = 540
            // and h_px = rint(1920 / 1.7778) = 1080.
            val width = 1920f
            var w_px = 0f
            var h_px = 0f
            if (videoAspect > 1f) {
                w_px = Math.rint((width / sy).toDouble()).toFloat()
                h_px = Math.rint((width / (aspect * sy)).toDouble()).toFloat()
            } else {
                w_px = Math.rint((width / (sx / aspect)).toDouble()).toFloat()
                h_px = Math.rint((width / sx).toDouble()).toFloat()
            }
            // These are the video quad's scales at t = 0, sized from the fraction of the surface
            // that the logo frame covers; at t = 1, draw moves them to aspectX and aspectY.
            videoLayer.scaleX = idLogoRect.width() * w_px / 592
            videoLayer.scaleY = idLogoRect.height() * h_px / 592
            // Turns a 0 to 1 fraction into clip space, so a centre at 0.25 gives -0.5 and one at
            // 0.5 gives 0. Y is flipped because view fractions grow downward while clip space
            // grows upward.
            videoLayer.translateX = idLogoRect.centerX() * 2f - 1f
            videoLayer.translateY = 1f - idLogoRect.centerY() * 2f + 6.5f / h_px * 2f
            // sy goes to the x axis and sx to the y axis, matching the cover-fit example above.
            videoLayer.aspectX = sy
            videoLayer.aspectY = sx
            // The logo layer gets the same w_px and h_px, so both layers share one pixel scale.
            gameTexture.layoutGameLogo(w_px, h_px, gameLogoRect)
        }

        /**
         * Runs once per frame on the GL thread. Any exception, including those from checkGlError,
         * goes to onError instead of escaping to GLSurfaceView.
         */
        override fun onDrawFrame(glUnused: GL10) {
            try {
                // Texture uploads and frame latching need this thread with the context current,
                // and they happen before anything is drawn.
                gameTexture.uploadBitmap()
                videoLayer.updateTexImage()

                // Read once, so both fade rates in this frame use the same time.
                val videoTime = videoLayer.playbackTimeMs

                // fade-from-black

                val fadeInTime = 800f
                val fadeOutTime = 800f

                // A linear ramp clamped between 0 and 1, so 400 ms gives 0.5.
                val fadeInRate = if (videoTime < 0f) {
                    0f
                } else if (videoTime > fadeInTime) {
                    1f
                } else {
                    videoTime / fadeInTime
                }

                // Stays 0 while fadeStart is still Float.MAX_VALUE. Example: with fadeStart at
                // 5000, a time of 5400 gives 0.5 and 5800 gives 1.
                val fadeOutRate = if (videoTime <= fadeStart) {
                    0f
                } else {
                    (videoTime - fadeStart) / fadeOutTime
                }

                // Once the fade-out is complete the frame is left undrawn, and the callback fires
                // a single time.
                if (fadeOutRate >= 1.0f) {
                    if (!completionNotified) {
                        completionNotified = true
                        onAnimationComplete?.invoke()
                    }
                    return
                }

                // Clears to black with at most 0.3 alpha, scaled by both rates, so the backdrop
                // dims in with the video and clears again during the fade-out.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.3f * fadeInRate * (1.0f - fadeOutRate))
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                // The logo layer appears only after 1600 ms, and it is drawn before the video so
                // the video blends over it. Its animation runs on fadeOutRate, so it holds its
                // starting pose until the fade-out begins.
                if (videoTime > 1600f) {
                    gameTexture.draw(quadVertices, fadeOutRate)
                }

                // The video animation runs on fadeInRate, moving from the logo frame toward full
                // cover while that rate rises over the first 800 ms.
                videoLayer.draw(quadVertices, fadeInRate)

                GLES20.glFinish()
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }

        /**
         * The viewport covers the whole surface; the layout is recomputed only when the aspect
         * actually changes.
         */
        override fun onSurfaceChanged(glUnused: GL10, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            val newAspect = if (width > 0 && height > 0) width / height.toFloat() else 1f
            if (aspect != newAspect) {
                aspect = newAspect
                updateLayout()
            }
        }

        /**
         * Builds every GL object for a fresh context, and any failure is passed to onError, which
         * fails both deferreds.
         */
        @SuppressLint("Recycle")
        override fun onSurfaceCreated(glUnused: GL10, config: EGLConfig) {
            try {
                // Texture 0 becomes the video's external texture and texture 1 the logo's 2D
                // texture.
                val textures = IntArray(2)
                GLES20.glGenTextures(2, textures, 0)

                // This call also attaches the player and starts its asynchronous preparation, so
                // playback begins only once a GL texture exists to receive frames.
                videoLayer.createSurface(textures[0])

                gameTexture.gameTextureId = textures[1]
                // The program and handle lookups mirror VideoLayer.createSurface, and each missing
                // handle raises an error rather than leaving a silent -1.
                gameTexture.gameProgram = GlUtils.createProgram(gameTexture.vertexShader, gameTexture.fragmentShader)
                if (gameTexture.gameProgram == 0) {
                    throw RuntimeException("Could not create gameProgram")
                }

                gameTexture.aPositionHandle = GLES20.glGetAttribLocation(gameTexture.gameProgram, "aPosition")
                GlUtils.checkGlError("glGetAttribLocation aPosition")
                if (gameTexture.aPositionHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aPosition")
                }
                gameTexture.aTextureCoordHandle = GLES20.glGetAttribLocation(gameTexture.gameProgram, "aTextureCoord")
                GlUtils.checkGlError("glGetAttribLocation aTextureCoord")
                if (gameTexture.aTextureCoordHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aTextureCoord")
                }
                gameTexture.uMVPMatrixHandle = GLES20.glGetUniformLocation(gameTexture.gameProgram, "uMVPMatrix")
                GlUtils.checkGlError("glGetUniformLocation uMVPMatrix")
                if (gameTexture.uMVPMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uMVPMatrix")
                }
                gameTexture.uSTMatrixHandle = GLES20.glGetUniformLocation(gameTexture.gameProgram, "uSTMatrix")
                GlUtils.checkGlError("glGetUniformLocation uSTMatrix")
                if (gameTexture.uSTMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uSTMatrix")
                }
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }

        /**
         * Feeds player frames into an external GL texture and draws them on the shared quad.
         * onFrameAvailable records the playback position, and updateTexImage latches the frame on
         * the GL thread. draw then scales and moves the quad between the logo frame and full
         * cover.
         */
        class VideoLayer(internal val mediaPlayer: MediaPlayer) : SurfaceTexture.OnFrameAvailableListener {
            private val vertexShader: String = """uniform mat4 uMVPMatrix;
uniform mat4 uSTMatrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
void main() {
  gl_Position = uMVPMatrix * aPosition;
  vTextureCoord = (uSTMatrix * aTextureCoord).xy;
}
"""

            /**
             * Derives alpha from red and blue: a pixel with r 0 and b 1 becomes fully transparent,
             * r 1 with b 0 clamps to opaque, and r 0.5 with b 0.5 is opaque. Blue is then replaced
             * by red.
             */
            private val fragmentShader: String = """#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
void main() {
  vec4 c = texture2D(sTexture, vTextureCoord);
  c.a = min(1.0, 1.0 - c.b + c.r);
  c.b = c.r;
  gl_FragColor = c;
}
"""
            /**
             * Scratch matrices rewritten on every draw. textureMatrix holds the SurfaceTexture
             * transform and starts as identity.
             */
            private val mvpMatrix = FloatArray(16)
            private val modelMatrix = FloatArray(16)
            private val translationMatrix = FloatArray(16)
            private val textureMatrix = FloatArray(16)

            private var videoProgram = 0
            private var videoTextureId = 0
            private var uMVPMatrixHandle = 0
            private var uSTMatrixHandle = 0
            private var aPositionHandle = 0
            private var aTextureCoordHandle = 0
            internal var frameAvailable = false
            /**
             * The player position in ms at the last recorded frame, -1 until one arrives;
             * frameTimeNanos is when that position was recorded.
             */
            private var lastPositionMs = -1
            private var frameTimeNanos = 0L
            private var surfaceTexture: SurfaceTexture? = null

            @Volatile
            var released = false
            @Volatile
            var scaleX = 0f
            @Volatile
            var scaleY = 0f
            @Volatile
            var translateX = 0f
            @Volatile
            var translateY = 0f
            @Volatile
            var aspectX = 1f
            @Volatile
            var aspectY = 1f
            private var firstFrameShown = false
            var onFirstFrame: (() -> Unit)? = null

            /**
             * Extrapolates between frames, so a frame at 1000 ms read 16 ms later gives 1016. It
             * is 0 before the first frame and keeps growing after the last one.
             */
            val playbackTimeMs: Float
                @Synchronized
                get() = if (lastPositionMs >= 0) {
                    lastPositionMs + (System.nanoTime() - frameTimeNanos) * 1e-6f
                } else {
                    0f
                }

            init {
                Matrix.setIdentityM(textureMatrix, 0)
            }

            /**
             * Must run on the GL thread with the context current. After the program and texture
             * are set up, the player's output is routed into a SurfaceTexture on that texture. The
             * player starts from its prepared listener once prepareAsync finishes.
             */
            fun createSurface(textureId: Int) {
                videoProgram = GlUtils.createProgram(vertexShader, fragmentShader)
                if (videoProgram == 0) {
                    throw RuntimeException("Could not create videoProgram")
                }
                aPositionHandle = GLES20.glGetAttribLocation(videoProgram, "aPosition")
                GlUtils.checkGlError("glGetAttribLocation aPosition")
                if (aPositionHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aPosition")
                }
                aTextureCoordHandle = GLES20.glGetAttribLocation(videoProgram, "aTextureCoord")
                GlUtils.checkGlError("glGetAttribLocation aTextureCoord")
                if (aTextureCoordHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aTextureCoord")
                }
                uMVPMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "uMVPMatrix")
                GlUtils.checkGlError("glGetUniformLocation uMVPMatrix")
                if (uMVPMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uMVPMatrix")
                }
                uSTMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "uSTMatrix")
                GlUtils.checkGlError("glGetUniformLocation uSTMatrix")
                if (uSTMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uSTMatrix")
                }
                videoTextureId = textureId
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId)
                GlUtils.checkGlError("glBindTexture videoTextureID")
                GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )

                // Frame callbacks from here drive frameAvailable and the playback clock.
                surfaceTexture = SurfaceTexture(videoTextureId)
                surfaceTexture?.setOnFrameAvailableListener(this)
                val surface = Surface(surfaceTexture)
                mediaPlayer.setSurface(surface)
                mediaPlayer.setScreenOnWhilePlaying(true)
                surface.release()
                // Resets frameAvailable just before playback starts.
                mediaPlayer.setOnPreparedListener {
                    frameAvailable = false
                    mediaPlayer.start()
                }
                try {
                    mediaPlayer.prepareAsync()
                } catch (e: Exception) {
                }
            }

            /**
             * Synchronized with updateTexImage and playbackTimeMs because this callback can arrive
             * on a thread other than the GL thread.
             */
            @Synchronized
            override fun onFrameAvailable(surface: SurfaceTexture) {
                if (released) {
                    return
                }
                frameAvailable = true
                try {
                    val pos = mediaPlayer.currentPosition
                    // Only a forward move updates the clock, so an equal or earlier position keeps
                    // the earlier timestamp and the clock is not reset backward.
                    if (pos > lastPositionMs) {
                        lastPositionMs = pos
                        frameTimeNanos = System.nanoTime()
                    }
                } catch (e: Exception) {
                }
            }

            /**
             * Latches only when a new frame has arrived. The first latch fires onFirstFrame once,
             * still on the GL thread.
             */
            @Synchronized
            fun updateTexImage() {
                if (frameAvailable) {
                    surfaceTexture?.updateTexImage()
                    surfaceTexture?.getTransformMatrix(textureMatrix)
                    frameAvailable = false
                    if (!firstFrameShown) {
                        firstFrameShown = true
                        onFirstFrame?.invoke()
                    }
                }
            }

            /**
             * Draws nothing until a frame has been latched, so the external texture is not sampled
             * before it holds an image.
             */
            fun draw(quadVertices: FloatBuffer, alpha: Float) {
                if (!firstFrameShown || released) {
                    return
                }

                GLES20.glUseProgram(videoProgram)
                GlUtils.checkGlError("glUseProgram")
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId)

                quadVertices.position(0)
                // The attribute pointer reads from the buffer's current position, so the position
                // is set to 0 for X Y Z and to 3 for the U V pair.
                GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 20, quadVertices)
                GlUtils.checkGlError("glVertexAttribPointer maPosition")
                GLES20.glEnableVertexAttribArray(aPositionHandle)
                GlUtils.checkGlError("glEnableVertexAttribArray maPositionHandle")

                quadVertices.position(3)
                GLES20.glVertexAttribPointer(aTextureCoordHandle, 3, GLES20.GL_FLOAT, false, 20, quadVertices)
                GlUtils.checkGlError("glVertexAttribPointer maTextureHandle")
                GLES20.glEnableVertexAttribArray(aTextureCoordHandle)
                GlUtils.checkGlError("glEnableVertexAttribArray maTextureHandle")

                // The source colour is added unscaled, while the destination is scaled by one
                // minus the source alpha.
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                // t is the interpolated alpha and the blend factor: at t 0 the quad sits on the
                // logo frame, and at t 1 it has the cover scale with no offset.
                val t = Interpolators.transform().getInterpolation(alpha)

                Matrix.setIdentityM(modelMatrix, 0)
                Matrix.scaleM(
                    modelMatrix,
                    0,
                    scaleX + (aspectX - scaleX) * t,
                    scaleY + (aspectY - scaleY) * t,
                    1f
                )
                Matrix.setIdentityM(translationMatrix, 0)
                Matrix.translateM(
                    translationMatrix,
                    0,
                    translateX + (0f - translateX) * t,
                    translateY + (0f - translateY) * t,
                    0f
                )

                // Translation times scale, so the quad is scaled about its centre before it is
                // moved.
                Matrix.multiplyMM(mvpMatrix, 0, translationMatrix, 0, modelMatrix, 0)

                GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0)
                GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, textureMatrix, 0)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                GlUtils.checkGlError("glDrawArrays")
            }
        }

        /**
         * Draws a bitmap logo that turns about the vertical axis while moving from a fixed
         * starting pose to the rectangle set by layoutGameLogo. Its bitmap arrives through
         * pendingBitmap and is uploaded on the GL thread by uploadBitmap; draw does nothing until
         * that upload has happened.
         */
        class GameLogoLayer(image: String) {
            /**
             * Flips V so the bitmap, whose first row is uploaded at t = 0, appears upright on a
             * quad whose V = 0 is at the bottom.
             */
            val vertexShader: String = """uniform mat4 uMVPMatrix;
uniform mat4 uSTMatrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
void main() {
  gl_Position = uMVPMatrix * aPosition;
  vec2 uv = (uSTMatrix * aTextureCoord).xy;
  uv.y = 1.0 - uv.y;
  vTextureCoord = uv;
}
"""

            val fragmentShader: String = """precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
void main() {
  gl_FragColor = texture2D(sTexture, vTextureCoord);
}
"""
            var gameTextureId = 0
            var gameProgram = 0
            var uMVPMatrixHandle = 0
            var uSTMatrixHandle = 0
            var aPositionHandle = 0
            var aTextureCoordHandle = 0
            private val viewMatrix = FloatArray(16)
            private val projectionMatrix = FloatArray(16)
            private val mvpMatrix = FloatArray(16)
            private val modelMatrix = FloatArray(16)
            private val finalMatrix = FloatArray(16)
            private val textureMatrix = FloatArray(16)
            private val scaleMatrix = FloatArray(16)
            private val rotationMatrix = FloatArray(16)
            private val translationMatrix = FloatArray(16)

            /**
             * A hand-off slot that uploadBitmap reads and clears under the object's lock.
             */
            @Volatile
            var pendingBitmap: Bitmap? = null
            var textureReady = false
            @Volatile
            var positionX = 0f
            @Volatile
            var positionY = 0f
            @Volatile
            var scaleX = 1f
            @Volatile
            var scaleY = 1f
            /**
             * The logo's scale and vertical offset while t is 0, before the fade-out begins.
             */
            private val initialScale = 0.27708334f
            private val initialY = 0.0052083335f

            /**
             * textureMatrix is set to identity here and never changed afterwards.
             */
            init {
                Matrix.setIdentityM(textureMatrix, 0)
                SupercellId.sharedServices.localization.loadAsset(image, ProfileBitmapHandler(this))
            }

            /**
             * Synchronized with uploadBitmap. Scales and positions are taken relative to w_px and
             * h_px over 1920, so with w_px 540 and a target rect 0.2 wide, scaleX is 0.2 × 540 /
             * 1920 = 0.05625.
             */
            @Synchronized
            fun layoutGameLogo(width_px: Float, height_px: Float, gameLogoRect: RectF) {
                scaleX = gameLogoRect.width() * width_px / 1920
                scaleY = gameLogoRect.height() * height_px / 1920
                positionX = (gameLogoRect.centerX() * 2f - 1f) * width_px / 1920f
                positionY = (1f - gameLogoRect.centerY() * 2f) * height_px / 1920f

                // The camera sits 1 / tanHalfFov away and the vertical field is widened by h_px /
                // 1920. At z = 0 the visible half-height is therefore h_px / 1920 and the
                // half-width w_px / 1920. A positionY of (1 - 2 × centerY) × h_px / 1920 thus
                // lands at clip y 1 - 2 × centerY.
                val tanHalfFov = Math.tan(0.345575213432312).toFloat()
                val camDist = 1f / tanHalfFov
                val fov = Math.atan((tanHalfFov * height_px / 1920f).toDouble()).toFloat() * 2f * 180f / Math.PI.toFloat()

                val near = 0.1f
                // The far plane lies 2 units past the z = 0 plane, so parts of the turning quad up
                // to 2 units behind it stay inside the depth range.
                val far = camDist + 2f

                Matrix.setIdentityM(viewMatrix, 0)
                Matrix.translateM(viewMatrix, 0, 0f, 0f, -camDist)
                Matrix.perspectiveM(projectionMatrix, 0, fov, width_px / height_px, near, far)
                Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0)
            }

            /**
             * Runs on the GL thread from onDrawFrame. The slot is cleared before the upload, so
             * each bitmap is used once. The bitmap is recycled right after the upload, so a bitmap
             * handed over here must not be used again.
             */
            @SuppressLint("Recycle")
            @Synchronized
            fun uploadBitmap() {
                pendingBitmap?.let { bitmap ->
                    pendingBitmap = null
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gameTextureId)
                    GlUtils.checkGlError("glBindTexture gameTextureID")
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE.toFloat()
                    )
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE.toFloat()
                    )
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR.toFloat()
                    )
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR.toFloat()
                    )
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                    bitmap.recycle()
                    textureReady = true
                }
            }

            /**
             * Skipped until uploadBitmap has filled the texture. Its alpha is the fade-out rate,
             * so t drives both the move to the target rect and the turn.
             */
            fun draw(quadVertices: FloatBuffer, alpha: Float) {
                if (!textureReady) {
                    return
                }

                GLES20.glUseProgram(gameProgram)
                GlUtils.checkGlError("glUseProgram")
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gameTextureId)

                quadVertices.position(0)
                GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 20, quadVertices)
                GlUtils.checkGlError("glVertexAttribPointer maPosition")
                GLES20.glEnableVertexAttribArray(aPositionHandle)
                GlUtils.checkGlError("glEnableVertexAttribArray maPositionHandle")

                quadVertices.position(3)
                GLES20.glVertexAttribPointer(aTextureCoordHandle, 3, GLES20.GL_FLOAT, false, 20, quadVertices)
                GlUtils.checkGlError("glVertexAttribPointer maTextureHandle")
                GLES20.glEnableVertexAttribArray(aTextureCoordHandle)
                GlUtils.checkGlError("glEnableVertexAttribArray maTextureHandle")

                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                val t = Interpolators.transform().getInterpolation(alpha)

                Matrix.setIdentityM(scaleMatrix, 0)
                Matrix.scaleM(
                    scaleMatrix,
                    0,
                    initialScale + (scaleX - initialScale) * t,
                    initialScale + (scaleY - initialScale) * t,
                    1f
                )
                // Rotates about the Y axis by -360 degrees times the rotation interpolator's
                // value, so a value of 1 gives one full turn.
                Matrix.setRotateM(rotationMatrix, 0, -360f * Interpolators.rotation().getInterpolation(alpha), 0f, 1f, 0f)
                Matrix.setIdentityM(translationMatrix, 0)
                Matrix.translateM(
                    translationMatrix,
                    0,
                    0f + (positionX - 0f) * t,
                    initialY + (positionY - initialY) * t,
                    0f
                )
                // The composition order is scale, then rotate, then translate, then view and
                // projection. Scaling after the rotation would skew the spin.
                // The result array of multiplyMM must not be one of its operands, so finalMatrix
                // holds the rotated scale until the translation is applied.
                Matrix.multiplyMM(finalMatrix, 0, rotationMatrix, 0, scaleMatrix, 0)
                Matrix.multiplyMM(modelMatrix, 0, translationMatrix, 0, finalMatrix, 0)
                Matrix.multiplyMM(finalMatrix, 0, mvpMatrix, 0, modelMatrix, 0)

                // finalMatrix is the projection-view matrix times the model matrix, as computed
                // above.
                GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, finalMatrix, 0)
                GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, textureMatrix, 0)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                GlUtils.checkGlError("glDrawArrays")
            }
        }
    }
}
