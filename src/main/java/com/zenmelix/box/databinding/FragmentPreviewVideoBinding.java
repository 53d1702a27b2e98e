package com.zenmelix.box.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sy77.app.home.R;

/**
 * Views of res/layout/fragment_preview_video.xml (what data binding would generate for it).
 */
public class FragmentPreviewVideoBinding {
    private final View root;
    public final RelativeLayout rootLayout;
    public final SurfaceView surfaceView;
    public final ImageView videoPic;
    public final View playBtn;
    public final View pauseBtn;
    public final View pauseRl;

    private FragmentPreviewVideoBinding(View root) {
        this.root = root;
        rootLayout = root.findViewById(R.id.root_layout);
        surfaceView = root.findViewById(R.id.surface_view);
        videoPic = root.findViewById(R.id.video_pic);
        playBtn = root.findViewById(R.id.play_btn);
        pauseBtn = root.findViewById(R.id.pause_btn);
        pauseRl = root.findViewById(R.id.pause_rl);
    }

    public static FragmentPreviewVideoBinding bind(View root) {
        return new FragmentPreviewVideoBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
