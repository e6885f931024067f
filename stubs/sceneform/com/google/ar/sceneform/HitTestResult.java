// Stand-in for Sceneform's HitTestResult (not served here): the node a touch landed on, if any.
package com.google.ar.sceneform;

public class HitTestResult {
    private final Node node;

    HitTestResult(Node node) {
        this.node = node;
    }

    /** Null when the touch met no node. */
    public Node getNode() {
        return node;
    }
}
