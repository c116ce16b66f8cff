/*
 * List picker whose rows come from NationalityDB for this package. show starts it for a result,
 * and the tapped name comes back in the result intent under RESULT_NATIONALIT, with the title
 * taken from the nationality string resource.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

import android.app.Activity;
import android.content.Intent;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.ListPickerWindow;

import java.util.List;

/**
 * 民族选择，点一项即返回它的名称
 */
public class NationalityPickerWindow extends ListPickerWindow {
    public static final String RESULT_NATIONALIT = "RESULT_NATIONALIT";

    public NationalityPickerWindow() {
        super(R.string.dfusion_nationality_title, RESULT_NATIONALIT);
    }

    public static void show(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, NationalityPickerWindow.class), requestCode);
    }

    @Override
    protected List<String> getNames() {
        return NationalityDB.getInstance(this, getPackageName()).getNames();
    }
}
