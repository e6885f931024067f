// Stand-in for ARCore's Pose (not served here; no camera or AR session on this host). In the stand-in the
// detected floor is the screen itself, so a pose is a point on the view: tx, ty in pixels, tz always 0.
package com.google.ar.core;

public class Pose {
    private final float tx, ty, tz;

    public Pose(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public float tx() {
        return tx;
    }

    public float ty() {
        return ty;
    }

    public float tz() {
        return tz;
    }
}
