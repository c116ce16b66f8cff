/*
 * Custom vertical LinearLayout that lays out picture slots two per row and reports user actions to
 * a PictureViewListListener. The host calls init with its activity and two request codes, sets the
 * listener, and then calls setDatas, which rebuilds all rows from scratch. A filled slot shows a
 * thumbnail, a delete button and a remark choice, each forwarding to the listener with the slot
 * index. An empty slot launches CameraActivity and records the slot in currentPosition, which the
 * host reads from getCurrentPosition when the result returns.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.model.Picture;

import java.io.File;
import java.util.List;

/**
 * 照片列表：每行两张，全部展开显示（放在ScrollView里）。
 * 0-3为正面、左侧、右侧、备注照片，其后为其他照片，最后一个为空的添加位。
 */
public class PictureViewList extends LinearLayout {
    private Activity activity;
    /**
     * Request code for filling an existing empty slot; otherCode is used only for the last slot,
     * the add slot.
     */
    private int cameraCode;
    private int otherCode;
    private int currentPosition;
    private PictureViewListListener listener;

    public PictureViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(Activity activity, int cameraCode, int otherCode) {
        this.activity = activity;
        this.cameraCode = cameraCode;
        this.otherCode = otherCode;
    }

    public void setListener(PictureViewListListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setDatas(List<Picture> pictures) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < pictures.size(); i++) {
            // An even index opens a new row, so slots 0 and 1 share the first row and slots 2 and
            // 3 the second.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            row.addView(itemView(i, pictures.get(i), i == pictures.size() - 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // 补齐最后一行
        if (pictures.size() % 2 == 1) {
            // An odd count leaves one cell alone, and this zero-size spacer with the same weight
            // keeps that cell at half width. With 5 pictures, the third row holds slot 4 and the
            // spacer. row is non-null here because an odd count means the loop ran.
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
        }
    }

    private View itemView(final int index, Picture picture, final boolean last) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_picture, this, false);
        // The label comes from the comma-separated resource. Slots 0 to 3 take their own entry,
        // every later slot shares entry 4, and the last slot takes entry 5 whatever its index.
        String[] labels = getResources().getString(R.string.picture_slot_labels).split(",");
        ((TextView) view.findViewById(R.id.item_picture_label)).setText(last ? labels[5] : labels[Math.min(index, 4)]);
        // A null or empty path marks an empty slot. Such a slot gets no delete or remark controls,
        // and a tap opens the camera instead of a preview.
        final boolean empty = picture.getPath() == null || picture.getPath().length() == 0;
        if (empty) {
            view.findViewById(R.id.item_picture_delete).setVisibility(GONE);
            view.findViewById(R.id.item_picture_remark).setVisibility(GONE);
        } else {
            view.findViewById(R.id.item_picture_hint).setVisibility(GONE);
            ((ImageView) view.findViewById(R.id.item_picture_image)).setImageBitmap(thumbnail(picture.getPath()));
            view.findViewById(R.id.item_picture_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.deletePicture(index);
                }
            });
            RadioGroupView remark = view.findViewById(R.id.item_picture_remark);
            remark.setDataChecked(picture.getRemark());
            remark.setOnRadioGroupViewListener(new OnRadioGroupViewListener() {
                @Override
                public void onRadioGroupViewChanged(RadioGroupView view, RadioButton buttonView, int i) {
                    listener.groupButtonChanged(index, buttonView.getText().toString());
                }
            });
        }
        view.findViewById(R.id.item_picture_frame).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!empty) {
                    listener.previewPicture(index);
                    return;
                }
                // 空位拍照：最后的添加位新增照片，其余替换当前位置
                currentPosition = index;
                activity.startActivityForResult(new Intent(activity, CameraActivity.class), last ? otherCode : cameraCode);
            }
        });
        return view;
    }

    /**
     * 缩略图；不是可读文件时返回null，只显示灰色底
     */
    private static Bitmap thumbnail(String path) {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the full image is never loaded just to measure
        // it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the width divided by 300, at least 1. A 1200-pixel-wide image decodes
        // at about 300 wide, and any image under 600 wide decodes at full size.
        options.inSampleSize = Math.max(1, options.outWidth / 300);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface PictureViewListListener {
        void previewPicture(int index);

        void deletePicture(int index);

        void groupButtonChanged(int index, String remark);

        void intelligentDiagnosis(int index);
    }
}
