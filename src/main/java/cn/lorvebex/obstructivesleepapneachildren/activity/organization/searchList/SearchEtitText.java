/*
 * EditText set up as single-line with a search action key. The one-argument constructor delegates
 * with null attributes, so both constructors apply these settings.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.organization.searchList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 主界面搜索框：单行，键盘显示搜索键
 */
public class SearchEtitText extends EditText {
    public SearchEtitText(Context context) {
        this(context, null);
    }

    public SearchEtitText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
