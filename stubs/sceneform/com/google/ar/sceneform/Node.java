// Stand-in for Sceneform's Node (not served here): an element of the scene graph, with an optional renderable.
// Nothing is drawn; a node with a renderable can be touched where its anchor is (see Scene.hitTest).
package com.google.ar.sceneform;

import android.view.MotionEvent;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {
    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private NodeParent parent;
    private Renderable renderable;
    private OnTapListener onTapListener;

    public NodeParent getParent() {
        return parent;
    }

    /** Moves the node under the given parent, or takes it out of the scene when null. */
    public void setParent(NodeParent newParent) {
        if (parent != null) {
            parent.children.remove(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.children.add(this);
        }
    }

    /** The scene the node is in, or null when it is not attached to one. */
    public Scene getScene() {
        NodeParent up = parent;
        while (up instanceof Node) {
            up = ((Node) up).parent;
        }
        return (Scene) up;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    /** Gets every touch that lands on the node; a finished touch (ACTION_UP) is a tap. */
    public boolean onTouchEvent(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && onTapListener != null) {
            onTapListener.onTap(hitTestResult, motionEvent);
            return true;
        }
        return false;
    }

    /** Where the node stands: the pose of the nearest AnchorNode above it, or null. */
    Pose anchorPose() {
        for (NodeParent up = this; up instanceof Node; up = ((Node) up).parent) {
            if (up instanceof AnchorNode && ((AnchorNode) up).getAnchor() != null) {
                return ((AnchorNode) up).getAnchor().getPose();
            }
        }
        return null;
    }
}
