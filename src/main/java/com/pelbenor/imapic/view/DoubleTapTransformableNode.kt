/*
 * Counts two ACTION_UP events within the system double-tap timeout as a double tap. The second
 * lift calls the listener and is consumed, so it never reaches the normal transform handling.
 */
package com.pelbenor.imapic.view

import android.view.MotionEvent
import android.view.ViewConfiguration
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.ux.TransformableNode
import com.google.ar.sceneform.ux.TransformationSystem

/**
 * A transformable node that also reports a double tap: a second tap within the double-tap timeout
 * of the first.
 */
class DoubleTapTransformableNode(transformationSystem: TransformationSystem) : TransformableNode(transformationSystem) {

    private var onDoubleTapListener: (() -> Unit)? = null
    private var lastTapTime = 0L

    fun setOnDoubleTapListener(listener: () -> Unit) {
        onDoubleTapListener = listener
    }

    override fun onTouchEvent(hitTestResult: HitTestResult, motionEvent: MotionEvent): Boolean {
        if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
            // A lastTapTime of 0 means there is no first tap waiting. Resetting it after a double
            // tap makes a third quick tap start a new pair instead of firing again.
            if (lastTapTime != 0L && motionEvent.eventTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastTapTime = 0L
                onDoubleTapListener?.invoke()
                return true
            }
            // Any other lift records its time and still goes on to the TransformableNode.
            lastTapTime = motionEvent.eventTime
        }
        return super.onTouchEvent(hitTestResult, motionEvent)
    }
}
