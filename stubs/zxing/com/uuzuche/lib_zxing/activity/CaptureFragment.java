// Stand-in for the zxing capture library's CaptureFragment (lib_zxing, a camera QR scanner; not served here):
// a plain fragment with no camera. It shows the layout given through CodeUtils.setFragmentArgs and, below it,
// a text field (android.R.id.edit) and a button (android.R.id.button1) that stand for the camera: the button
// hands the typed text to the AnalyzeCallback as a scanned code, or reports a failed scan when it is blank.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout screen = new LinearLayout(inflater.getContext());
        screen.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments();
        if (args != null && args.containsKey(CodeUtils.LAYOUT_ID)) {
            View scanner = inflater.inflate(args.getInt(CodeUtils.LAYOUT_ID), screen, false);
            screen.addView(scanner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        EditText code = new EditText(inflater.getContext());
        code.setId(android.R.id.edit);
        code.setHint("二维码内容");
        screen.addView(code);
        Button scan = new Button(inflater.getContext());
        scan.setId(android.R.id.button1);
        scan.setText("识别");
        scan.setOnClickListener(v -> {
            if (analyzeCallback == null) {
                return;
            }
            String text = code.getText().toString().trim();
            if (text.isEmpty()) {
                analyzeCallback.onAnalyzeFailed();
            } else {
                analyzeCallback.onAnalyzeSuccess(null, text);
            }
        });
        screen.addView(scan);
        return screen;
    }
}
