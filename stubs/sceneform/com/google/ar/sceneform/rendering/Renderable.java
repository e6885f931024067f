// Stand-in for Sceneform's Renderable (not served here): something a node can show.
package com.google.ar.sceneform.rendering;

public class Renderable {
}
