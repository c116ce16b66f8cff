/*
 * Tests the history screen against patients put into the stub server and rows saved in
 * PatientModelDB. The helpers seed server patients, open the screen after a login and wait out the
 * loading dialog of each query. They also read texts from the screen and from adapter rows, and
 * delete a row by long press and confirmation. The first test covers statistics, paging, filters
 * and clearing. The second covers deletion on the server and in the local segment, where a row
 * being uploaded neither opens nor deletes.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivityTest extends AppTest {
    /**
     * Set once from the system clock, so every seeded visit is dated the day the tests run.
     */
    private static final String TODAY = LocalDate.now().toString();
    private HistoryActivity activity;
    private ListView list;

    /** A server patient of the seed user, a visit of today with a photo for each age. */
    private void seed(String name, String number, String... ages) {
        List<Map<String, Object>> visits = new ArrayList<>();
        for (String age : ages) {
            visits.add(Map.of("osac2_1", TODAY, "osac2_2", age, "osac2_10_1", Map.of("path", "f.jpg")));
        }
        // Map.of gives an immutable map, so the top level is copied into a mutable HashMap.
        server.putPatient(new HashMap<>(Map.of("registerUserId", 1, "section01", Map.of("osac1_4", name, "osac1_2", number), "section02", visits)));
    }

    private void open() {
        login();
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.history_list);
        loaded();
    }

    /** Waits until the newest dialog, the loading one of a query, is closed. */
    private static void loaded() {
        // Expects each query to show a dialog first, and returns once the newest dialog is no
        // longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String row(int position, int id) {
        // Builds a fresh row view through the adapter, so rows outside the visible area can be
        // read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        // Each query input is a group whose second child is the EditText.
        return (EditText) ((ViewGroup) activity.findViewById(id)).getChildAt(1);
    }

    private void deleteRow(int position) {
        // The long-press listener is called directly, with the position passed as both position
        // and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        loaded();
    }

    @Test
    public void showsStatisticsFiltersLoadsMoreAndClears() {
        for (int i = 1; i <= 12; i++) {
            // Twelve patients: 患者1 has two visits and all others one, giving 12 patients, 13
            // checks and 13 photos; only 患者10 has number M1.
            seed("患者" + i, i == 10 ? "M1" : "", i == 1 ? new String[] {"5", "6"} : new String[] {"5"});
        }
        open();
        // The first page holds ten rows; the other two arrive only on loading more.
        assertEquals(10, list.getCount());
        waitFor(() -> text(R.id.history_statistical_info).equals("12"));
        assertEquals("13", text(R.id.history_statistical_check));
        assertEquals("13", text(R.id.history_statistical_picture));
        assertEquals("12", row(0, R.id.item_history_number));
        // a row tapped while a refresh is pending is still the shown one
        activity.findViewById(R.id.navigation_clear).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        loaded();

        activity.onBGARefreshLayoutBeginLoadingMore(activity.findViewById(R.id.history_refresh));
        waitFor(() -> list.getCount() == 12);
        assertEquals("1", row(11, R.id.item_history_number));

        EditText name = field(R.id.history_input_query_name);
        name.setText("患者1");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Name search matches substrings, so 患者1, 患者10, 患者11 and 患者12 give four rows.
        waitFor(() -> list.getCount() == 4);

        field(R.id.history_input_query_number).setText("M1");
        activity.findViewById(R.id.history_input_query_number_title).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("患者10", row(0, R.id.item_history_name));

        activity.findViewById(R.id.navigation_clear).performClick();
        waitFor(() -> list.getCount() == 10);
        // Clearing resets the number title and reloads the first page of ten.
        assertEquals("住院号", text(R.id.history_input_query_number_title));

        View more = activity.findViewById(R.id.history_input_query_more_layout);
        View button = activity.findViewById(R.id.history_input_query_more_button);
        // The button toggles the extra query fields: the first click shows them, the second hides
        // them.
        button.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        button.performClick();
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void deletesServerAndLocalRecordsUnlessUploading() {
        // Server side: one patient with a single visit and one with two visits, aged 5 and 6.
        seed("一次", "", "5");
        seed("两次", "", "5", "6");
        // Local side: state 0 is a plain saved record, and state 1 is the uploading mark the
        // upload service sets.
        for (int state = 0; state <= 1; state++) {
            Patient patient = new Patient();
            patient.setName("状态" + state);
            patient.setSalitState(state);
            patient.setCheckDate(0, TODAY);
            PatientModelDB.savePatient(RuntimeEnvironment.getApplication(), patient);
        }
        open();
        deleteRow(0);
        deleteRow(1);
        // Two deletions leave one row, and the server keeps one patient whose only visit is the
        // age 5 one.
        assertEquals(1, list.getCount());
        List<?> visits = (List<?>) server.patients().get(0).get("section02");
        assertEquals(1, server.patients().size());
        assertEquals(1, visits.size());
        assertEquals("5", ((Map<?, ?>) visits.get(0)).get("osac2_2"));

        ((ViewGroup) activity.findViewById(R.id.history_segmented)).getChildAt(1).performClick();
        loaded();
        // Row 0 is the newest local record, 状态1, and carries 2.
        assertEquals("2", row(0, R.id.item_history_number));
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.common_tip_uploading), dialogMessage());
        // Reset so the next dialogMessage can only come from the long press.
        ShadowDialog.reset();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(activity.getString(R.string.common_tip_uploading), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(null, 1, 1);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of true in the lookup means the extra must be sent as false explicitly.
        assertFalse(home.getBooleanExtra("value_key_is_home", true));

        // Deleting the state 0 row leaves only the uploading record 状态1.
        deleteRow(1);
        assertEquals(1, list.getCount());
        assertEquals("状态1", row(0, R.id.item_history_name));
    }
}
