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
}
