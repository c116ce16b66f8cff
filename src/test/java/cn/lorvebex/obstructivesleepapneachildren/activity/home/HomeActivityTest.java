/*
 * Drives the home screen in Robolectric through its main flows. These are searching a number
 * against the test server, taking, previewing, deleting, remarking and saving photos, the camera's
 * result, the navigation buttons and double back, opening a record from history with its lock, and
 * the version prompt. The helpers open the activity, fill the two fields a save needs, and read
 * the local store only after the success toast shows, so the write has landed. The photo helpers
 * take the next started intent from the activity's shadow, so each must run right after the click
 * that starts that activity.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.SettingActivity;
import cn.lorvebex.obstructivesleepapneachildren.activity.history.HistoryActivity;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivityTest extends AppTest {
    /**
     * Extra name under which the camera's result carries the photo file path; photo() writes it
     * and the camera test reads it.
     */
    private static final String URL = "cameraactivity.result.intent.url";
    /**
     * One key-down event reused for every back press sent to onKeyDown.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private Activity activity;

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent opens it in
        // its default home mode, with no record passed in.
        activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private InputView input(int id) {
        return activity.findViewById(id);
    }

    private void search(String number) {
        TextView box = activity.findViewById(R.id.navigation_search);
        box.setText(number);
        // Fires the box's editor action as the keyboard's search key would; the lookup answers
        // later, so callers wait for its effect.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Fills the fields the form requires, saves, and answers the local store once the save landed. */
    private List<Patient> save() {
        input(R.id.home_information_input_id).setInputText("20240001");
        input(R.id.home_information_input_ahi).setInputText("3");
        activity.findViewById(R.id.home_button_save).performClick();
        // The local store is read only after the success toast is the latest toast, so the list
        // already holds the saved record.
        waitFor(() -> activity.getString(R.string.common_tip_save_success).equals(ShadowToast.getTextOfLatestToast()));
        return PatientModelDB.getPatientList(activity);
    }

    @Test
    public void searchShowsFoundPatientAtANewVisit() {
        login();
        // The server record holds two earlier visits, with heights 100 and 105 in section02.
        server.putPatient(new HashMap<>(Map.of("registerUserId", 1, "section01", Map.of("osac1_1", "12345678", "osac1_4", "张三"),
                "section02", List.of(Map.of("osac2_3", "100"), Map.of("osac2_3", "105")))));
        open(null);
        search("12345678");
        // The name field is filled from the found record only once the search answer arrives.
        waitFor(() -> "张三".equals(input(R.id.home_information_input_name).getInputText()));
        input(R.id.home_information_input_height).setInputText("110");
        Patient saved = save().get(0);
        // Saving adds the new visit after the two from the server: 2 + 1 = 3 visits, index 1 keeps
        // 105 and index 2 takes the typed 110.
        assertEquals(3, saved.getSection02().size());
        assertEquals("105", saved.getHeight(1));
        assertEquals("110", saved.getHeight(2));
    }

    @Test
    public void searchWithoutResultPutsTheNumberInItsField() {
        login();
        open(null);
        // The expected results show the number's length picks its field: a seven-digit number
        // lands in the hospital number field after the not-found toast, and an eight-digit one
        // lands in the ID field.
        search("1234567");
        waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1234567", input(R.id.home_information_input_hospital_number).getInputText());
        search("87654321");
        // The toast text would repeat from the first search, so the wait is on the hospital number
        // field being cleared instead.
        waitFor(() -> input(R.id.home_information_input_hospital_number).getInputText() == null);
        assertEquals("87654321", input(R.id.home_information_input_id).getInputText());
    }

    /** The view of a photo slot (the list lays them out in rows of two). */
    private View slot(int index) {
        ViewGroup list = activity.findViewById(R.id.home_information_picture_grid_view);
        // Row index / 2 and column index % 2, so slot 5 is row 2, column 1.
        return ((ViewGroup) list.getChildAt(index / 2)).getChildAt(index % 2);
    }

    private static Bitmap bitmap() {
        // An 8x8 bitmap, so the preview check can expect width 8.
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    /** Taps an empty slot, checks the camera is asked with the code, and answers it with a photo file. */
    private String photo(int index, int code) throws IOException {
        // Clicking the frame of an empty slot must start the camera for a result; the tests expect
        // code 1 for slots 0 and 1 and code 9 for slots 4 and 5.
        slot(index).findViewById(R.id.item_picture_frame).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(code, request.requestCode);
        // A real JPEG in the cache dir, so the screen and the preview can decode the file.
        File file = File.createTempFile("photo", ".jpg", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the result to the activity's onActivityResult with the path under the camera's
        // extra name.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(URL, file.getPath()));
        return file.getPath();
    }

    private List<String> preview(int index) {
        // Clicking a filled slot opens the preview rather than the camera.
        slot(index).findViewById(R.id.item_picture_frame).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Slots below 4 open at index 0, while later slots count from slot 4: slot 5 opens at 1.
        assertEquals(index < 4 ? 0 : index - 4, intent.getIntExtra("INTENT_INDEX", -1));
        // Building the preview from the same intent and finding an 8-pixel-wide bitmap shows that
        // the file decoded.
        ViewGroup shown = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get().findViewById(android.R.id.content);
        assertEquals(8, ((BitmapDrawable) ((ImageView) shown.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        return intent.getStringArrayListExtra("INTENT_PATHS");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreTakenPreviewedDeletedRemarkedAndSaved() throws IOException {
        open(null);
        String front = photo(0, 1);
        photo(1, 1);
        String extraA = photo(4, 9);
        String extraB = photo(5, 9);
        // Slot 0 previews only its own photo, while slot 5 previews both extra photos in order.
        assertEquals(List.of(front), preview(0));
        assertEquals(List.of(extraA, extraB), preview(5));

        // Deleting slot 1 clears the left face photo, and deleting slot 4 removes the first extra
        // photo, so the second extra photo moves into slot 4.
        slot(1).findViewById(R.id.item_picture_delete).performClick();
        slot(4).findViewById(R.id.item_picture_delete).performClick();
        ArrayList<View> abnormal = new ArrayList<>();
        slot(4).findViewsWithText(abnormal, "异常", View.FIND_VIEWS_WITH_TEXT);
        // The remark button is clicked on slot 4 after the shift, so the remark is expected on the
        // second extra photo.
        abnormal.get(0).performClick();

        Patient saved = save().get(0);
        assertEquals(front, saved.getFaceFront(0).getPath());
        assertNull(saved.getFaceLeft(0).getPath());
        assertEquals(1, saved.getPictures().size());
        assertEquals(extraB, saved.getPictures().get(0).getPath());
        assertEquals("异常", saved.getPictures().get(0).getRemark());
    }

    @Test
    public void cameraAnswersThePhotoAsAFileOrCancels() {
        // A fresh camera activity for each result, because each one finishes after answering.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
            // The camera is expected to ask the system capture action as soon as it is set up.
            Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The same thumbnail extra is sent for both results; only RESULT_OK must come back
            // with a non-empty file path.
            shadowOf(camera).receiveResult(request, result, new Intent().putExtra("data", bitmap()));
            assertTrue(camera.isFinishing());
            assertEquals(result, shadowOf(camera).getResultCode());
            if (result == Activity.RESULT_OK) {
                assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra(URL)).length() > 0);
            }
        }
    }

    @Test
    public void backTwiceLeavesAndButtonsOpenSettingAndHistory() {
        open(null);
        activity.findViewById(R.id.navigation_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navigation_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the press-again toast, and the second press finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(activity.getString(R.string.common_tip_back_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(activity.isFinishing());
    }

    /** Opens the record as history does and waits until it is locked (left out of the upload list). */
    private void openFromHistory(Patient patient) {
        // Opens the screen in record mode, not home mode, with the stored record and its visit
        // index 0.
        open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.VALUE_KEY_IS_HOME, false)
                .putExtra(HomeActivity.VALUE_KEY_MODEL, patient).putExtra(HomeActivity.VALUE_KEY_SECTION02_INDEX, 0));
        // A locked record is left out of the upload list, so an empty list shows the lock has
        // taken.
        waitFor(() -> PatientModelDB.getUploadList(activity).isEmpty());
    }

    @Test
    public void recordFromHistoryIsLockedSavedAsState2AndUnlockedOnBack() {
        Patient patient = new Patient();
        patient.setName("李四");
        PatientModelDB.savePatient(RuntimeEnvironment.getApplication(), patient);
        openFromHistory(patient);
        // Saving from history updates the one stored record instead of adding one, and it sets
        // state 2.
        List<Patient> stored = save();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getSalitState());
        // Unlike a save from home, the form keeps its values after this save.
        assertEquals("李四", input(R.id.home_information_input_name).getInputText());

        activity.findViewById(R.id.navigation_back).performClick();
        // The back button must both finish the screen and unlock the record, so the record returns
        // to the upload list.
        waitFor(() -> activity.isFinishing() && PatientModelDB.getUploadList(activity).size() == 1);
        openFromHistory(stored.get(0));
        // Hardware back must unlock the same way the back button does.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        waitFor(() -> activity.isFinishing() && PatientModelDB.getUploadList(activity).size() == 1);
    }

    @Test
    public void homeOffersTheNewerVersionForDownload() {
        open(null);
        // The version dialog shows after the server answers, and its message carries the newer
        // version number.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogMessage().contains("1.1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/download/app.apk", download.getDataString());
    }
}
