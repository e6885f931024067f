// Stand-in for Sceneform's TransformationSystem (not served here): keeps which transformable node is selected.
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    private BaseTransformableNode selectedNode;

    public BaseTransformableNode getSelectedNode() {
        return selectedNode;
    }

    /** Selects the node, or clears the selection when null; false when the node is not in a scene. */
    public boolean selectNode(BaseTransformableNode node) {
        if (node != null && node.getScene() == null) {
            return false;
        }
        selectedNode = node;
        return true;
    }
}
