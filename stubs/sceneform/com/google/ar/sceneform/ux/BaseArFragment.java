// Stand-in for Sceneform's BaseArFragment (not served here): a plain fragment with no camera or AR session. Its
// view is an ArSceneView; the floor is taken to be the whole view. A touch that lands on a node (Scene.hitTest)
// goes to that node; a tap anywhere else is a tap on the floor plane at that point and reaches the
// OnTapArPlaneListener.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.HitTestResult;

public class BaseArFragment extends Fragment {
    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    private final TransformationSystem transformationSystem = new TransformationSystem();
    private final Plane floor = new Plane();
    private ArSceneView arSceneView;
    private OnTapArPlaneListener onTapArPlaneListener;

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        onTapArPlaneListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(inflater.getContext());
        arSceneView.setOnTouchListener((view, event) -> onSceneTouched(event));
        return arSceneView;
    }

    private boolean onSceneTouched(MotionEvent event) {
        HitTestResult hit = arSceneView.getScene().hitTest(event);
        if (hit.getNode() != null) {
            hit.getNode().onTouchEvent(hit, event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            transformationSystem.selectNode(null);
            if (onTapArPlaneListener != null) {
                onTapArPlaneListener.onTapPlane(new HitResult(new Pose(event.getX(), event.getY(), 0)), floor, event);
            }
        }
        return true;
    }
}
