/*
 * Patient record kept as loosely typed maps that Gson fills. section01 holds patient-level fields
 * and section02 holds one map per visit, all under string keys. String getters go through text(),
 * which turns a missing value into "" and whole-number Doubles into integer text; setters go
 * through put(), which drops empty values. Per-visit setters call visit(), which appends empty
 * visits up to the requested index, while per-visit getters return "" or an empty Picture for an
 * index past the end. Pictures are stored as maps with path and remark keys. The other fields hold
 * audit data set by the register and modify setters, plus the local storage id and state.
 */
package cn.lorvebex.obstructivesleepapneachildren.model;

import android.content.Context;

import cn.lorvebex.obstructivesleepapneachildren.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 患者: section01 整个患者的信息, section02 每次检查一项
 */
@SuppressWarnings("unchecked")
public class Patient implements Serializable {
    private Long oid;
    /**
     * Each new instance gets a random uuid and a creation time. Gson builds through the
     * no-argument constructor, so values present in the JSON replace these.
     */
    private String uuid = UUID.randomUUID().toString();
    private Map<String, Object> section01 = new HashMap<>();
    private List<Map<String, Object>> section02 = new ArrayList<>();
    private Long registerUserId;
    private String registerUserName;
    private Long registerOrganizationId;
    private String registerOrganizationName;
    private Map<String, Object> registerDevice;
    private Long modifiedUserId;
    private String modifiedUserName;
    private Long modifiedOrganizationId;
    private String modifiedOrganizationName;
    private Map<String, Object> modifiedDevice;
    private Long gmtCreate = System.currentTimeMillis();
    private Long gmtModified;
    // 本地数据库的id和状态(0 主界面保存, 1 上传中, 2 历史记录保存)
    private long sqlitId;
    private int salitState;

    public static Patient toBean(String json) {
        // Null, empty and the literal text null all give null here without calling Gson.
        if (json == null || json.isEmpty() || json.equals("null")) {
            return null;
        }
        return new Gson().fromJson(json, Patient.class);
    }

    public static List<Patient> toBeanList(String jsonArray) {
        // For those inputs an empty list is returned instead of null.
        if (jsonArray == null || jsonArray.isEmpty() || jsonArray.equals("null")) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(jsonArray, new TypeToken<List<Patient>>(){}.getType());
    }

    // 整个患者 (section01)
    public String getHospitalId() { return get01("osac1_1"); }
    public void setHospitalId(String value) { put(section01, "osac1_1", value); }
    public String getHospitalNumber() { return get01("osac1_2"); }
    public void setHospitalNumber(String value) { put(section01, "osac1_2", value); }
    public String getCardId() { return get01("osac1_3"); }
    public void setCardId(String value) { put(section01, "osac1_3", value); }
    public String getName() { return get01("osac1_4"); }
    public void setName(String value) { put(section01, "osac1_4", value); }
    public String getGender() { return get01("osac1_5"); }
    public void setGender(String value) { put(section01, "osac1_5", value); }
    public String getBirthday() { return get01("osac1_6"); }
    public void setBirthday(String value) { put(section01, "osac1_6", value); }
    public String getNativePlace() { return get01("osac1_7"); }
    public void setNativePlace(String value) { put(section01, "osac1_7", value); }
    public String getDiagnosisSure() { return get01("osac1_9_3"); }
    public void setDiagnosisSure(String value) { put(section01, "osac1_9_3", value); }
    public String getAhi() { return get01("osac1_10"); }
    public void setAhi(String value) { put(section01, "osac1_10", value); }
    public String getOsa() { return get01("osac1_11"); }
    public void setOsa(String value) { put(section01, "osac1_11", value); }
    public String getKaryotype() { return get01("osac1_12"); }
    public void setKaryotype(String value) { put(section01, "osac1_12", value); }

    // 民族存为只有一项的列表
    public String getNationality() {
        Object value = section01.get("osac1_8");
        // Anything other than a non-empty list, including a missing key, reads as ""; only the
        // first element is used.
        return value instanceof List && !((List<?>) value).isEmpty() ? text(((List<?>) value).get(0)) : "";
    }

    public void setNationality(String value) {
        // A resizable ArrayList wraps the value instead of the fixed-size Arrays.asList view; null
        // or "" removes the key through put.
        put(section01, "osac1_8", value == null || value.isEmpty() ? null : new ArrayList<>(Arrays.asList(value)));
    }

    // GHDWindow的值"选中项,选中项;其他"转为osac1_9_1_N(第N项选中时为其文字)和osac1_9_2(其他)
    public void setDiagnosis(Context context, String text) {
        List<String> items = Arrays.asList(context.getString(R.string.window_ghd_diagnossis).split(","));
        for (int i = 1; i <= items.size(); i++) {
            // Clears every old item flag first, so unticked items do not survive from a previous
            // save.
            section01.remove("osac1_9_1_" + i);
        }
        String other = "";
        // Splits on both ';' and ','. With the items A,B,C, the text "A,C;x" stores A under
        // osac1_9_1_1, C under osac1_9_1_3 and x under osac1_9_2. Any part that matches no item
        // becomes the other text; if several parts miss, the last one wins.
        for (String part : (text == null ? "" : text).split("[;,]")) {
            int n = items.indexOf(part);
            if (n >= 0) {
                section01.put("osac1_9_1_" + (n + 1), part);
            } else {
                other = part;
            }
        }
        // When no part misses, other stays "" and put removes osac1_9_2; null text behaves the
        // same way.
        put(section01, "osac1_9_2", other);
    }

    /**
     * Inverse of setDiagnosis: the ticked items in resource order, joined by ',', then ';' and the
     * other text. When only the other text is set, the result is just that text, which
     * setDiagnosis reads back the same way.
     */
    public String getDiagnosis(Context context) {
        String[] items = context.getString(R.string.window_ghd_diagnossis).split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (get01("osac1_9_1_" + (i + 1)).length() > 0) {
                sb.append(sb.length() > 0 ? "," : "").append(items[i]);
            }
        }
        String other = get01("osac1_9_2");
        if (other.length() > 0) {
            sb.append(sb.length() > 0 ? ";" : "").append(other);
        }
        return sb.toString();
    }

    /**
     * Reads any section01 key through the same text conversion as the typed getters.
     */
    public String getSection01Value(String key) {
        return get01(key);
    }

    // 其他照片
    public List<Picture> getPictures() {
        // Each element of osac1_13 becomes a Picture. A non-map element gives an empty Picture,
        // and a missing or non-list value gives an empty list.
        List<Picture> list = new ArrayList<>();
        Object value = section01.get("osac1_13");
        if (value instanceof List) {
            for (Object picture : (List<?>) value) {
                list.add(toPicture(picture));
            }
        }
        return list;
    }

    public void setPictures(List<Picture> pictures) {
        // null removes the key. An empty list is stored as an empty list, since put is not used
        // here.
        if (pictures == null) {
            section01.remove("osac1_13");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Picture picture : pictures) {
            list.add(toMap(picture));
        }
        section01.put("osac1_13", list);
    }

    // 所有照片的map(每次检查的面部照片, 其他照片), 上传时替换其路径
    public List<Map<String, Object>> getPictureMaps() {
        // Collects the four face slots of every visit in order, then the other pictures; absent
        // slots are null and are filtered out below.
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> visit : section02) {
            for (int i = 1; i <= 4; i++) {
                all.add(visit.get("osac2_10_" + i));
            }
        }
        if (section01.get("osac1_13") instanceof List) {
            all.addAll((List<Object>) section01.get("osac1_13"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object picture : all) {
            if (picture instanceof Map) {
                // The stored map instances themselves are returned, so changing an entry changes
                // this patient.
                list.add((Map<String, Object>) picture);
            }
        }
        return list;
    }

    // 每次检查 (section02)
    public List<Map<String, Object>> getSection02() {
        // The live list, not a copy; HistoryAdapterModel uses its size to find the last visit.
        return section02;
    }

    public void addSection02() {
        section02.add(new HashMap<String, Object>());
    }

    public String getCheckDate(int index) { return get02(index, "osac2_1"); }
    public void setCheckDate(int index, String value) { put(visit(index), "osac2_1", value); }
    public void setAge(int index, String value) { put(visit(index), "osac2_2", value); }
    public String getHeight(int index) { return get02(index, "osac2_3"); }
    public void setHeight(int index, String value) { put(visit(index), "osac2_3", value); }
    public String getHeightPercent(int index) { return get02(index, "osac2_4"); }
    public void setHeightPercent(int index, String value) { put(visit(index), "osac2_4", value); }
    public String getWeight(int index) { return get02(index, "osac2_5"); }
    public void setWeight(int index, String value) { put(visit(index), "osac2_5", value); }
    public String getWeightPercent(int index) { return get02(index, "osac2_6"); }
    public void setWeightPercent(int index, String value) { put(visit(index), "osac2_6", value); }
    public String getRemarks(int index) { return get02(index, "osac2_7"); }
    public void setRemarks(int index, String value) { put(visit(index), "osac2_7", value); }
    public String getLaryngoscopyValue1(int index) { return get02(index, "osac2_8_1"); }
    public String getLaryngoscopyValue2(int index) { return get02(index, "osac2_8_2"); }
    public String getLaryngoscopyValue3(int index) { return get02(index, "osac2_8_3"); }
    public String getLaryngoscopyValue4(int index) { return get02(index, "osac2_8_4"); }

    public void setLaryngoscopyValue12(int index, String value1, String value2) {
        put(visit(index), "osac2_8_1", value1);
        put(visit(index), "osac2_8_2", value2);
    }

    public void setLaryngoscopyValue34(int index, String value3, String value4) {
        put(visit(index), "osac2_8_3", value3);
        put(visit(index), "osac2_8_4", value4);
    }

    public String getLaryngoscopyOther(int index) { return get02(index, "osac2_8_5"); }
    public void setLaryngoscopyOther(int index, String value) { put(visit(index), "osac2_8_5", value); }
    public String getTonsilValue1(int index) { return get02(index, "osac2_9_1"); }
    public void setTonsilValue1(int index, String value) { put(visit(index), "osac2_9_1", value); }
    public String getTonsilValue2(int index) { return get02(index, "osac2_9_2"); }
    public void setTonsilValue2(int index, String value) { put(visit(index), "osac2_9_2", value); }
    public String getTonsilOther(int index) { return get02(index, "osac2_9_3"); }
    public void setTonsilOther(int index, String value) { put(visit(index), "osac2_9_3", value); }

    // 面部照片: 正面, 左侧, 右侧, 备注
    public Picture getFaceFront(int index) { return getFace(index, 1); }
    public void setFaceFront(int index, Picture picture) { setFace(index, 1, picture); }
    public Picture getFaceLeft(int index) { return getFace(index, 2); }
    public void setFaceLeft(int index, Picture picture) { setFace(index, 2, picture); }
    public Picture getFaceRight(int index) { return getFace(index, 3); }
    public void setFaceRight(int index, Picture picture) { setFace(index, 3, picture); }
    public Picture getFaceRemark(int index) { return getFace(index, 4); }
    public void setFaceRemark(int index, Picture picture) { setFace(index, 4, picture); }

    private Picture getFace(int index, int n) {
        // An index past the last visit, or an empty slot, yields an empty Picture and leaves
        // section02 unpadded.
        return toPicture(index < section02.size() ? section02.get(index).get("osac2_10_" + n) : null);
    }

    private void setFace(int index, int n, Picture picture) {
        // 空照片不保存
        boolean empty = picture == null || picture.getPath() == null || picture.getPath().isEmpty();
        // visit() adds missing visits even when the picture is empty, and a null value then
        // removes the slot key.
        put(visit(index), "osac2_10_" + n, empty ? null : toMap(picture));
    }

    public Long getOid() {
        return oid;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSqlitId() {
        return sqlitId;
    }

    public void setSqlitId(long sqlitId) {
        this.sqlitId = sqlitId;
    }

    public int getSalitState() {
        return salitState;
    }

    public void setSalitState(int salitState) {
        this.salitState = salitState;
    }

    public void setRegisterDevice(Map<String, Object> registerDevice) {
        this.registerDevice = registerDevice;
    }

    public void setModifiedDevice(Map<String, Object> modifiedDevice) {
        this.modifiedDevice = modifiedDevice;
    }

    // 登记用户和机构
    public void setRegisterUser(RegisterUser user) {
        // Copies the user's id, name and organization; gmtCreate is left unchanged.
        registerUserId = user.getOid();
        registerUserName = user.getUserName();
        registerOrganizationId = user.getUserOrganizationId();
        registerOrganizationName = user.getUserOrganizationName();
    }

    // 修改用户和机构, 修改时间为现在
    public void setModifiedUser(RegisterUser user) {
        modifiedUserId = user.getOid();
        modifiedUserName = user.getUserName();
        modifiedOrganizationId = user.getUserOrganizationId();
        modifiedOrganizationName = user.getUserOrganizationName();
        gmtModified = System.currentTimeMillis();
    }

    private String get01(String key) {
        return text(section01.get(key));
    }

    private String get02(int index, String key) {
        // An index beyond the visits reads as "" rather than failing, so the getters work on a
        // patient with fewer visits.
        return index < section02.size() ? text(section02.get(index).get(key)) : "";
    }

    // 缺少的检查项依次补上
    private Map<String, Object> visit(int index) {
        // With one visit, index 2 appends two empty maps so that index 2 exists.
        while (section02.size() <= index) {
            addSection02();
        }
        return section02.get(index);
    }

    // 空值删除该项
    private static void put(Map<String, Object> map, String key, Object value) {
        // Removing the key instead of storing "" means a blank field is absent from the map, and
        // getters still return "" for it through text().
        if (value == null || "".equals(value)) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    // Gson读出的数字为Double, 整数去掉".0"
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        // A Double 120.0 from Gson reads as "120", while 120.5 stays "120.5".
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    private static Picture toPicture(Object value) {
        Picture picture = new Picture();
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            // The values are cast to String, matching what toMap stores; a missing key gives a
            // null field.
            picture.setPath((String) map.get("path"));
            picture.setRemark((String) map.get("remark"));
        }
        return picture;
    }

    private static Map<String, Object> toMap(Picture picture) {
        Map<String, Object> map = new HashMap<>();
        // Both keys are written even when null, unlike put, so every picture map has the same two
        // entries.
        map.put("path", picture.getPath());
        map.put("remark", picture.getRemark());
        return map;
    }
}
