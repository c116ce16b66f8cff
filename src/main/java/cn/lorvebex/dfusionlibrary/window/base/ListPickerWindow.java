/*
 * Abstract bottom-window activity that shows a tappable list of names and returns the one tapped.
 * onCreate inflates the shared picker layout. initView then hides the OK button and shows the
 * list, initData fills the list from the subclass's getNames, and initEvent wires cancel and item
 * taps. A tap stores the name in picked and goes through the base onForwardClick, and setResult
 * puts picked into the result intent under resultKey.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

import java.util.List;

/**
 * 列表选择窗口，点一项即在 resultKey 下返回它的名称
 */
public abstract class ListPickerWindow extends BaseBottomWindow {
    /**
     * String resource id, handed to TextView.setText(int) for the title.
     */
    private final int title;
    private final String resultKey;
    private ListView listView;
    private List<String> names;
    private String picked;

    protected ListPickerWindow(int title, String resultKey) {
        this.title = title;
        this.resultKey = resultKey;
    }

    protected abstract List<String> getNames();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfusion_window_picker);
        // The order matters: initData uses the listView found in initView, and the click listener
        // reads the names filled in by initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.dfusion_picker_title)).setText(title);
        findViewById(R.id.dfusion_picker_ok).setVisibility(View.GONE);
        listView = findViewById(R.id.dfusion_picker_list);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        names = getNames();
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
        setResult(RESULT_OK, new Intent().putExtra(resultKey, picked));
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
