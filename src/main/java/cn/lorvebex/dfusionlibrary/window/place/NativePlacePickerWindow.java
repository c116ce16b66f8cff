/*
 * List picker whose rows come from CityDB.getNativePlace for this package. show starts it for a
 * result, and the tapped name comes back in the result intent under RESULT_NATIVE_PLACE, with the
 * title taken from the place string resource.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import android.app.Activity;
import android.content.Intent;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.ListPickerWindow;

import java.util.List;

/**
 * 籍贯选择，点一项即返回它的名称
 */
public class NativePlacePickerWindow extends ListPickerWindow {
    public static final String RESULT_NATIVE_PLACE = "RESULT_NATIVE_PLACE";

    public NativePlacePickerWindow() {
        super(R.string.dfusion_place_title, RESULT_NATIVE_PLACE);
    }

    public static void show(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, NativePlacePickerWindow.class), requestCode);
    }

    @Override
    protected List<String> getNames() {
        return CityDB.getInstance(this, getPackageName()).getNativePlace();
    }
}
