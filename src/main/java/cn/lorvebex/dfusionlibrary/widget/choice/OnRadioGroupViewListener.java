/*
 * Callback that RadioGroupView invokes after the user picks an option, passing the button and its
 * zero-based position.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.widget.RadioButton;

/**
 * 用户选中某一项时回调（setDataChecked 不回调）
 */
public interface OnRadioGroupViewListener {
    void onRadioGroupViewChanged(RadioGroupView view, RadioButton button, int index);
}
