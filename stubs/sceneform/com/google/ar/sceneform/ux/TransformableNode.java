// Stand-in for Sceneform's TransformableNode (not served here): a selectable node with scale bounds.
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    private final ScaleController scaleController = new ScaleController();

    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
    }

    public ScaleController getScaleController() {
        return scaleController;
    }
}
