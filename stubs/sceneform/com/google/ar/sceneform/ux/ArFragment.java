// Stand-in for Sceneform's ArFragment (not served here): the ready-made BaseArFragment; adds nothing here.
package com.google.ar.sceneform.ux;

public class ArFragment extends BaseArFragment {
}
