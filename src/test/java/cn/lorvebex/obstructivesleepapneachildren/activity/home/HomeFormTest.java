/*
 * Exercises the home form's fields, its save checks and its pickers, with a login first so the
 * activity opens as it would in use. type() and fields() write and read the form's widgets
 * directly. pick() answers the activity a field starts for result, and choose() clicks a choice in
 * the latest popup window. Each test builds its own activity, and the saved records are read
 * through the local store.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.widget.edit.MultiLineTextView;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneachildren.window.GHDWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeFormTest extends AppTest {
    /**
     * Result extra for the date picker, used for both the check date and the birthday.
     */
    private static final String DATE = "RESULT_DATE_DETAIL";
    private Activity home;

    private void openHome() {
        login();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((InputView) home.findViewById(id)).setInputText(text);
    }

    /** Each field's text and "|" (null when empty). */
    private String fields(int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            View view = home.findViewById(id);
            // InputView and InputButtonView give their input text and other views give their
            // TextView text; StringBuilder.append writes a null as "null", so an empty field reads
            // "null|".
            text.append(view instanceof InputView ? ((InputView) view).getInputText() : view instanceof InputButtonView
                    ? ((InputButtonView) view).getInputText() : ((TextView) view).getText()).append('|');
        }
        return text.toString();
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; if no view shows the text, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    private void gender(String text) {
        clickText(home.findViewById(R.id.home_information_group_gander), text);
    }

    /** Clicks a picker field and answers (when value is given) the window it started. */
    private Intent pick(int id, String key, String value) {
        home.findViewById(id).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // With a null value the request is returned unanswered, so a test can launch the picker
        // itself with that intent.
        if (value != null) {
            shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(key, value));
        }
        return request;
    }

    private void choose(int id, String item) {
        home.findViewById(id).performClick();
        // The choice list lives in the popup window the field opens, reached through the
        // application's shadow.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    private void save() {
        home.findViewById(R.id.home_button_save).performClick();
    }

    @Test
    public void savesNewPatientLocallyAndClearsForm() {
        openHome();
        pick(R.id.home_information_inputButton_check_date, DATE, "2020-06-01");
        type(R.id.home_information_input_id, "12345678");
        type(R.id.home_information_input_name, "张三");
        gender("男");
        type(R.id.home_information_input_ahi, "200");
        type(R.id.home_information_input_laryngoscopy_value1, "2");
        type(R.id.home_information_input_laryngoscopy_value2, "3");
        save();
        waitFor(() -> home.getString(R.string.common_tip_save_success).equals(ShadowToast.getTextOfLatestToast()));
        List<Patient> saved = PatientModelDB.getPatientList(home);
        assertEquals(1, saved.size());
        Patient patient = saved.get(0);
        // Expected order: ID, name, gender, AHI, the two laryngoscopy values, the picked check
        // date, then state 0 for a new local record.
        assertEquals("12345678|张三|男|200|2|3|2020-06-01|0", String.join("|", patient.getHospitalId(), patient.getName(),
                patient.getGender(), patient.getAhi(), patient.getLaryngoscopyValue1(0), patient.getLaryngoscopyValue2(0),
                patient.getCheckDate(0), String.valueOf(patient.getSalitState())));
        // A successful save clears the form, so the text fields read null again.
        assertEquals("null|null|null|", fields(R.id.home_information_input_id, R.id.home_information_input_name,
                R.id.home_information_input_laryngoscopy_value1));
    }

    @Test
    public void refusesToSaveFormThatFailsACheck() {
        openHome();
        type(R.id.home_information_input_ahi, "5");
        save();
        // The checks are met one at a time: a missing ID gives the ID toast even when AHI is set.
        assertEquals(home.getString(R.string.home_prompt_id_is_null), ShadowToast.getTextOfLatestToast());
        // Two ID card numbers that differ only in the last digit: the first fails the check digit
        // and shows a dialog, and the second passes.
        type(R.id.home_information_inputButton_card_id, "110105201503150012");
        save();
        assertEquals("身份证号码校验位错误", dialogMessage());
        type(R.id.home_information_inputButton_card_id, "110105201503150013");
        type(R.id.home_information_input_laryngoscopy_value1, "2");
        // One laryngoscopy value without the other is refused.
        save();
        assertEquals(home.getString(R.string.home_prompt_laryngoscopy_error), ShadowToast.getTextOfLatestToast());
        type(R.id.home_information_input_laryngoscopy_value2, "3");
        // AHI 201 is refused, while the save test stores 200.
        type(R.id.home_information_input_ahi, "201");
        save();
        assertEquals(home.getString(R.string.home_prompt_ahi_error), ShadowToast.getTextOfLatestToast());
        // The store is checked only after a wait pass, so a save still on its way would have shown
        // up.
        waitFor(() -> true);
        assertTrue(PatientModelDB.getPatientList(home).isEmpty());
    }

    @Test
    public void idCardDatesGenderHeightWeightGiveAgeAndBands() {
        openHome();
        int birthday = R.id.home_information_inputButton_birthday, age = R.id.home_information_input_age;
        int height = R.id.home_information_height_level, weight = R.id.home_information_weight_level;
        // With 13 digits no birthday is filled; with 14 digits the eight digits after the sixth
        // become the birthday.
        type(R.id.home_information_inputButton_card_id, "1101052015031");
        assertEquals("null|", fields(birthday));
        type(R.id.home_information_inputButton_card_id, "11010520150315");
        pick(R.id.home_information_inputButton_check_date, DATE, "2020-06-01");
        gender("男");
        type(R.id.home_information_input_height, "111");
        type(R.id.home_information_input_wight, "16.5");
        // The birthday, the picked check date, male, 111 cm and 16.5 kg give age 5 and the two
        // bands shown.
        assertEquals("2015-03-15|5|P25~P50|P10~P25|", fields(birthday, age, height, weight));
        pick(birthday, DATE, "2014-03-15");
        // A birthday one year earlier makes the age 6 and lowers both bands for the same height
        // and weight.
        assertEquals("6|P3~P10|<P3|", fields(age, height, weight));
        gender("女");
        // Switching to female with the same age, height and weight raises both bands.
        assertEquals("P10~P25|P3~P10|", fields(height, weight));
    }

    @Test
    public void pickersFillTheForm() {
        openHome();
        int checkDate = R.id.home_information_inputButton_check_date, diagnose = R.id.home_information_input_diagnose;
        pick(checkDate, DATE, "2019-12-31");
        // Opening the date picker with the unanswered request and pressing OK returns the date
        // already set, so the picker starts from the field's current value.
        Activity picker = Robolectric.buildActivity(DatePickerWindow.class, pick(checkDate, null, null)).setup().get();
        picker.findViewById(cn.lorvebex.dfusionlibrary.R.id.dfusion_picker_ok).performClick();
        assertEquals("2019-12-31", shadowOf(picker).getResultIntent().getStringExtra(DATE));

        // Native place and nation come back under their own extra names.
        pick(R.id.home_information_inputButton_native_place, "RESULT_NATIVE_PLACE", "北京市");
        pick(R.id.home_information_inputButton_nation, "RESULT_NATIONALIT", "汉族");
        choose(R.id.home_information_input_tonsil_value1, "III度");
        choose(R.id.home_information_input_osa, "重度");
        assertEquals("北京市|汉族|III度|重度|", fields(R.id.home_information_inputButton_native_place,
                R.id.home_information_inputButton_nation, R.id.home_information_input_tonsil_value1, R.id.home_information_input_osa));

        String diagnosis = "扁桃体肥大,肥胖;打鼾严重";
        // The diagnosis joins items with a comma and a semicolon; it is first set through a picker
        // result.
        pick(diagnose, GHDWindow.RESULT_VALUE, diagnosis);
        GHDWindow window = Robolectric.buildActivity(GHDWindow.class, pick(diagnose, null, null)).setup().get();
        String restored = "";
        for (View box : window.findViewById(R.id.window_ghd_diagnossis).getTouchables()) {
            // Reopening the window must restore the parts as checked boxes, with each box's text
            // followed by a space; the assertion adds the other-text field at the end.
            restored += box instanceof CheckBox && ((CheckBox) box).isChecked() ? ((CheckBox) box).getText() + " " : "";
        }
        assertEquals("扁桃体肥大 肥胖 打鼾严重", restored + ((MultiLineTextView) window.findViewById(R.id.window_ghd_other)).getText());
        window.findViewById(R.id.window_ghd_top_ok).performClick();
        // Pressing OK with nothing changed returns the same diagnosis string.
        assertEquals(diagnosis, shadowOf(window).getResultIntent().getStringExtra(GHDWindow.RESULT_VALUE));
    }
}
