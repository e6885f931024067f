// Stand-in for ARCore's Anchor (not served here): a fixed place in the scene that nodes hang from.
package com.google.ar.core;

public class Anchor {
    private final Pose pose;

    Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    /** Stops tracking this anchor; the stand-in tracks nothing, so there is nothing to release. */
    public void detach() {
    }
}
