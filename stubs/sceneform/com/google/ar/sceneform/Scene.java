// Stand-in for Sceneform's Scene (not served here): the root of the scene graph of an ArSceneView.
package com.google.ar.sceneform;

import android.view.MotionEvent;
import com.google.ar.core.Pose;
import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    /** How far from a node's anchor, in pixels, a touch still lands on the node. */
    private final float touchRadius;

    Scene(float touchRadius) {
        this.touchRadius = touchRadius;
    }

    /** The last-added node with a renderable standing within reach of the touch, else a result with no node. */
    public HitTestResult hitTest(MotionEvent motionEvent) {
        Node hit = null;
        for (Node node : allNodes(this, new ArrayList<>())) {
            Pose pose = node.anchorPose();
            if (node.getRenderable() != null && pose != null
                    && Math.hypot(pose.tx() - motionEvent.getX(), pose.ty() - motionEvent.getY()) <= touchRadius) {
                hit = node;
            }
        }
        return new HitTestResult(hit);
    }

    private static List<Node> allNodes(NodeParent parent, List<Node> into) {
        for (Node child : parent.getChildren()) {
            into.add(child);
            allNodes(child, into);
        }
        return into;
    }
}
