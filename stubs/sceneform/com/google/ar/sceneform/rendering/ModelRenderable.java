// Stand-in for Sceneform's ModelRenderable (not served here): a 3D model named by its source. Nothing is loaded
// or drawn; build() answers with an already completed future (failed when no source was given).
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final Uri source;

    private ModelRenderable(Uri source) {
        this.source = source;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.source = source;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            if (source == null || source.toString().isEmpty()) {
                future.completeExceptionally(new IllegalStateException("ModelRenderable needs a source"));
            } else {
                future.complete(new ModelRenderable(source));
            }
            return future;
        }
    }
}
