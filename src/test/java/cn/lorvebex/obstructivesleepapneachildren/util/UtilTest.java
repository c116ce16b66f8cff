/*
 * Covers the helper classes against the test server and local data. This covers HttpUtil's sign-up
 * and login calls, AlertUtil and ToastUtil texts, the percentile lookup, diagnosis conversion,
 * history numbering, deleting visits, and parsing server collections. answer() turns each
 * callback-based call into a plain return value by waiting until the callback adds to a shared
 * list.
 */
package cn.lorvebex.obstructivesleepapneachildren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.lorvebex.dfusionlibrary.network.HttpResponse;
import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.history.HistoryAdapterModel;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.HeightWeightPercentileDB;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UtilTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every callback in these tests adds here; answer() returns only entries added after the call
     * began.
     */
    private final List<Object> answers = new ArrayList<>();

    /** Runs a call whose callback adds to answers; gives what it added. */
    private Object answer(Runnable call) {
        // The size before the call marks where this call's answer will be, so earlier answers are
        // never read again.
        int n = answers.size();
        call.run();
        waitFor(() -> answers.size() > n);
        return answers.get(n);
    }

    private static Patient patient(String... checkDates) {
        Patient patient = new Patient();
        for (int i = 0; i < checkDates.length; i++) {
            patient.setCheckDate(i, checkDates[i]);
        }
        return patient;
    }

    @Test
    public void listsOrganizationsAndSignsUsersUp() {
        List<?> hospitals = (List<?>) answer(() -> HttpUtil.hospitalList(context, answers::add));
        assertEquals("[{\"oid\":1,\"organizationName\":\"示例儿童医院\"}]", new Gson().toJson(hospitals));
        // A known phone number gives its account oid, and an unknown one gives null.
        assertEquals(1L, answer(() -> HttpUtil.signupVerification(context, "13800000000", answers::add)));
        assertNull(answer(() -> HttpUtil.signupVerification(context, "13900000000", answers::add)));

        RegisterUser user = RegisterUser.toBean("{\"userName\":\"新医生\",\"userPhoneNumber\":\"13900000000\",\"loginPassword\":\"111111\"}");
        answer(() -> HttpUtil.signupSave(context, user, () -> answers.add("saved")));
        // After the save, the new phone number verifies, and its oid is used for the update.
        Long oid = (Long) answer(() -> HttpUtil.signupVerification(context, "13900000000", answers::add));
        answer(() -> HttpUtil.signupUpdate(context, oid, null, "222222", "改名医生", () -> answers.add("updated")));
        // Logging in with the new password returns the user with the new name.
        RegisterUser updated = (RegisterUser) answer(() -> HttpUtil.login(context, "13900000000", "222222", answers::add));
        assertEquals("改名医生", updated.getUserName());
    }

    @Test
    public void alertsAndToastsShowTheirTexts() {
        AlertUtil.showCommonDelete(context, () -> answers.add("delete"));
        assertEquals(context.getString(R.string.common_tip_delete), dialogMessage());
        // The button's performClick serves as the Runnable; the delete callback adds its marker
        // when the positive button is pressed.
        answer(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)::performClick);
        // The version-code dialog must end with the code passed in; no callback is given.
        AlertUtil.signupVersionCode(context, "4321", null);
        assertTrue(dialogMessage().endsWith("4321"));
        ToastUtil.showHomeKeyNull(context);
        assertEquals(context.getString(R.string.home_prompt_id_is_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsPercentileBands() {
        HeightWeightPercentileDB db = HeightWeightPercentileDB.getInstance(context, context.getPackageName());
        // at 5: boys' height P3 103.3, P97 119.6; girls' weight P10 15.68, P25 16.84
        assertEquals("<P3", db.getHeightPercenttile("男", "5", "100"));
        assertEquals(">P97", db.getHeightPercenttile("男", "5", "125"));
        assertEquals("P10~P25", db.getWeightPercenttile("女", "5", "16"));
        // An empty age gives an empty string rather than a band.
        assertEquals("", db.getHeightPercenttile("男", "", "110"));
    }

    @Test
    public void convertsDiagnosis() {
        Patient patient = new Patient();
        // Items before the semicolon map to separate section01 keys, and the text after it is
        // stored under osac1_9_2.
        patient.setDiagnosis(context, "腺样体肥大,肥胖;夜间打鼾");
        assertEquals("肥胖", patient.getSection01Value("osac1_9_1_5"));
        assertEquals("夜间打鼾", patient.getSection01Value("osac1_9_2"));
        // Reading back rebuilds the same string with the same separators.
        assertEquals("腺样体肥大,肥胖;夜间打鼾", patient.getDiagnosis(context));
        patient.setDiagnosis(context, "张口呼吸");
        // A string with no separators round-trips unchanged.
        assertEquals("张口呼吸", patient.getDiagnosis(context));
    }

    @Test
    public void numbersHistoryItemsAtTheirLastVisit() {
        // Numbers count down from 10; each item's section02 index is its record's last visit, 1
        // for two visits and 0 for one.
        List<HistoryAdapterModel> items = HistoryAdapterModel.toItem(List.of(patient("2020-01-01", "2021-01-01"), patient("2020-05-05")), 10);
        assertEquals(List.of(10, 9), List.of(items.get(0).getNumber(), items.get(1).getNumber()));
        assertEquals(List.of(1, 0), List.of(items.get(0).getSection02Index(), items.get(1).getSection02Index()));
    }

    @Test
    public void deletesAVisitOrTheWholeRecord() {
        PatientModelDB.savePatient(context, patient("2020-01-01", "2021-01-01"));
        PatientModelDB.savePatient(context, patient("2020-05-05"));
        List<Patient> list = PatientModelDB.getPatientList(context); // newest first
        // The two-visit record was saved first, so it is second in the list; deleting its visit 0
        // leaves its later visit at index 0.
        list = PatientModelDB.deletePatient(context, list.get(1), 0);
        assertEquals("2021-01-01", list.get(1).getCheckDate(0));
        // Deleting the only visit of the one-visit record removes the whole record, leaving one.
        list = PatientModelDB.deletePatient(context, list.get(0), 0);
        assertEquals(1, list.size());
        assertEquals("2021-01-01", list.get(0).getCheckDate(0));
    }

    @Test
    public void readsServerCollections() {
        String name = "obstructiveSleepApneaChildrens";
        // Records sit in an array under _embedded, keyed by the collection name, and the total
        // under page.totalElements.
        String json = "{\"_embedded\":{\"" + name + "\":[{\"oid\":3,\"section01\":{\"osac1_10\":5},"
                + "\"section02\":[{\"osac2_3\":112.5}]},{}]},\"page\":{\"totalElements\":7}}";
        assertEquals(2, Patient.toBeanList(HttpResponse.getArrayString(json, name)).size());
        assertEquals(7, HttpResponse.getElementsTotal(json));
        Patient first = Patient.toBean(HttpResponse.getObjectString(json, name));
        assertEquals(Long.valueOf(3), first.getOid());
        // osac1_10 holds the AHI, and numbers come back as strings, such as 112.5 becoming
        // "112.5".
        assertEquals("5", first.getAhi());
        assertEquals("112.5", first.getHeight(0));
        // An empty array gives a null object string, and toBean of "null" gives null.
        assertNull(HttpResponse.getObjectString("{\"_embedded\":{\"users\":[]}}", "users"));
        assertNull(Patient.toBean("null"));
    }
}
