/*
 * Gives every SurfaceView a holder whose Surface is backed by a SurfaceTexture. Each added
 * callback gets surfaceCreated and then a 1280x720 RGBA_8888 surfaceChanged. The holder is created
 * once per shadow, so repeated getHolder calls on one view return the same holder and the same
 * surface. The notifications are posted to the main looper, not called inside addCallback, so they
 * run once the looper advances, after the caller has finished registering. Drawing through the
 * canvas is unsupported: lockCanvas returns null and the other setters do nothing.
 */
package com.obtatro.app

import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Robolectric's SurfaceView never gets a surface; the player views wait for one. With this shadow
 * (`@Config(shadows = [PlayerSurfaceShadow::class])`) a SurfaceView's holder has a valid surface and
 * tells its callbacks that it was created, as a shown SurfaceView does.
 */
@Implements(SurfaceView::class)
class PlayerSurfaceShadow : ShadowSurfaceView() {
    private val holder = object : SurfaceHolder {
        private val surface = Surface(SurfaceTexture(0))
        private val callbacks = LinkedHashSet<SurfaceHolder.Callback>()

        override fun addCallback(callback: SurfaceHolder.Callback) {
            callbacks.add(callback)
            // A post is queued on every call, even when the set already held the callback, so
            // adding the same callback twice notifies it twice.
            Handler(Looper.getMainLooper()).post {
                callback.surfaceCreated(this)
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, 1280, 720)
            }
        }

        override fun removeCallback(callback: SurfaceHolder.Callback) {
            callbacks.remove(callback)
        }

        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas) {}
        // This frame matches the 1280x720 size reported in surfaceChanged, so views that read
        // either one see the same dimensions.
        override fun getSurfaceFrame() = Rect(0, 0, 1280, 720)
        override fun getSurface() = surface
    }

    @Implementation
    public override fun getHolder(): SurfaceHolder = holder
}
