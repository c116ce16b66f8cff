/*
 * Checks the library's data and rules: the place and nationality lists read from asset databases,
 * Chinese ID number validation and the age calculation. Both databases are opened through their
 * getInstance factories with the app's package name, as the app itself does.
 */
package cn.lorvebex.dfusionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityDB;
import cn.lorvebex.dfusionlibrary.window.place.CityDB;
import cn.lorvebex.dfusionlibrary.window.place.CityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    @Test
    public void placesAndNationalitiesComeFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        CityDB cityDB = CityDB.getInstance(context, context.getPackageName());
        List<String> places = cityDB.getNativePlace();
        assertEquals(34, places.size());
        assertEquals(List.of("北京", "天津", "河北"), places.subList(0, 3));
        // Province code "13" is 河北, the third name above, and its cities run from 石家庄市 to the
        // eleventh entry coded "1311".
        List<CityModel> cities = cityDB.getCitys("13", 2);
        assertEquals(11, cities.size());
        assertEquals("石家庄市", cities.get(0).getName());
        assertEquals("1311", cities.get(10).getCode());
        List<String> nations = NationalityDB.getInstance(context, context.getPackageName()).getNames();
        assertEquals(56, nations.size());
        assertEquals("汉族", nations.get(0));
    }

    @Test
    public void checksIdCardsAndAges() {
        // An empty result means the number passed; any non-empty text is the error for a failed
        // one.
        assertEquals("", AssistTool.judgeIdDCardValidate("11010520150610002X"));
        // wrong length, 30 Feb, a future date (both with a right check character), a wrong check character
        for (String id : new String[]{"11010520150610002", "110105201502300016", "110105299901010014", "110105201506100012"}) {
            assertNotEquals(id, "", AssistTool.judgeIdDCardValidate(id));
        }
        // Age counts whole years: one day before the fifth birthday is still 4, the birthday
        // itself gives 5, and a missing birth date gives an empty string.
        assertEquals("4", AssistTool.getAge("2015-06-10", "2020-06-09"));
        assertEquals("5", AssistTool.getAge("2015-06-10", "2020-06-10"));
        assertEquals("", AssistTool.getAge(null, "2020-06-10"));
    }
}
