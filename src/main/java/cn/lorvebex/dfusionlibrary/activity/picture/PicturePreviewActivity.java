/*
 * Full-screen image viewer started through show with a list of file paths and a start index. It
 * keeps the current position in index and redraws a single ImageView from that path on launch and
 * on each tap. Taps move forward and wrap, so with three paths the index goes 0, 1, 2, 0.
 */
package cn.lorvebex.dfusionlibrary.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览：显示第 index 张，点击看下一张（最后一张之后回到第一张）
 */
public class PicturePreviewActivity extends Activity {
    private static final String INTENT_PATHS = "INTENT_PATHS";
    private static final String INTENT_INDEX = "INTENT_INDEX";
    private ArrayList<String> paths;
    private int index;
    private ImageView imageView;

    /**
     * The list and index travel as intent extras; index is used directly in paths.get, so it
     * should lie within the list.
     */
    public static void show(Activity act, ArrayList<String> paths, int index) {
        Intent intent = new Intent(act, PicturePreviewActivity.class);
        intent.putStringArrayListExtra(INTENT_PATHS, paths);
        intent.putExtra(INTENT_INDEX, index);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra(INTENT_PATHS);
        index = getIntent().getIntExtra(INTENT_INDEX, 0);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(v -> {
            index = (index + 1) % paths.size();
            showPicture();
        });
        setContentView(imageView);
        showPicture();
    }

    private void showPicture() {
        String path = paths.get(index);
        // 不是可读文件时不显示
        Bitmap bitmap = path != null && new File(path).canRead() ? BitmapFactory.decodeFile(path) : null;
        // A null bitmap clears the view, so an unreadable or undecodable path shows only the black
        // background rather than the previous picture.
        imageView.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }
}
