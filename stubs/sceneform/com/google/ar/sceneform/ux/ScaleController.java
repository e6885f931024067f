// Stand-in for Sceneform's ScaleController (not served here): the bounds a pinch may scale a node within.
package com.google.ar.sceneform.ux;

public class ScaleController {
    private float minScale = 0.75f;
    private float maxScale = 1.75f;

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }
}
