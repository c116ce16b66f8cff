package cn.lorvebex.dfusionlibrary.window.nationality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.util.List;

/**
 * 民族选择，点一项即返回它的名称
 */
public class NationalityPickerWindow extends BaseBottomWindow {
    public static final String RESULT_NATIONALIT = "RESULT_NATIONALIT";
    private ListView listView;
    private List<String> names;
    private String picked;

    public static void show(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, NationalityPickerWindow.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfusion_window_picker);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.dfusion_picker_title)).setText(R.string.dfusion_nationality_title);
        findViewById(R.id.dfusion_picker_ok).setVisibility(View.GONE);
        listView = findViewById(R.id.dfusion_picker_list);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        names = NationalityDB.getInstance(this, getPackageName()).getNames();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(R.id.dfusion_picker_cancel, v -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            picked = names.get(position);
            onForwardClick(view);
        });
    }

    @Override
    protected void setResult() {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_NATIONALIT, picked));
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
