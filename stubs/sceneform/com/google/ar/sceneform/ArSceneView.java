// Stand-in for Sceneform's ArSceneView (not served here): a plain view with no camera feed that holds the Scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.widget.FrameLayout;

public class ArSceneView extends FrameLayout {
    private final Scene scene;

    public ArSceneView(Context context) {
        super(context);
        scene = new Scene(48 * context.getResources().getDisplayMetrics().density);
    }

    public Scene getScene() {
        return scene;
    }
}
