/*
 * Binds the home-screen patient form to a Patient model for one visit index. initWidget must run
 * first because every other method uses the widget fields without null checks. initViewData or
 * clearData then fills the form, and bindingModel copies it back, with visit-specific values
 * stored at the index and patient-wide values stored without it. The change handlers recompute age
 * from birthday and check date, then refresh the height and weight percentile labels through
 * HeightWeightPercentileDB. checkOk gates saving.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.home;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.HeightWeightPercentileDB;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.ToastUtil;

import java.util.Date;

/**
 * 功能:主界面
 */
class HomeView {
    private InputView mHospitalId;      // 住院号
    private InputView mHospitalNumber;  // 门诊号
    InputView mIdCard;                  // 身份证
    private InputView mPatientName;     // 姓名
    RadioGroupView mPatientGanderGroup; // 性别
    InputButtonView mPatientBirthday;   // 出生日期
    private InputView mPatientAge;      // 年龄
    InputButtonView mPatientNation;     // 民族
    InputButtonView mPatientNativePlace;// 籍贯
    InputButtonView mDiagnose;          // 诊断类型
    private RadioGroupView mDiagnoseSure;// 是否经确诊性测试或睡眠监测证实
    private InputView mKaryotype;       // 核型
    InputView mHeight;                  // 身高
    /**
     * Shows a computed percentile rather than typed input; bindingModel copies whatever text it
     * holds into the model, so it must be refreshed before binding.
     */
    private TextView mHeightLevel;      // 身高等级
    InputView mWeight;                  // 体重
    private TextView mWeightLevel;      // 体重等级
    InputButtonView mCheckDate;         // 检查日期
    private InputView mAhi;             // AHI
    InputButtonView mOsa;               // 严重程度
    // 腺样体评分
    private InputView mLaryngoscopyVaue1;
    private InputView mLaryngoscopyVaue2;
    private InputView mLaryngoscopyVaue3;
    private InputView mLaryngoscopyVaue4;
    private InputView mLaryngoscopyOther;

    // 扁桃体评分
    InputButtonView mTonsilSizeValue1;
    InputButtonView mTonsilSizeValue2;
    private InputView mTonsilSizeOther; //提示

    private InputView mRemark;          // 备注
    PictureViewList mPictureListView;   // 图片
    Button mSaveBtn;                    // 保存按扭

    /**
     * findViewById's generic result is cast at each assignment, so a layout id that points to a
     * widget of another type fails here with ClassCastException.
     */
    void initWidget(Activity activity) {
        mHospitalId = activity.findViewById(R.id.home_information_input_id);
        mHospitalNumber = activity.findViewById(R.id.home_information_input_hospital_number);
        mIdCard = activity.findViewById(R.id.home_information_inputButton_card_id);
        mPatientName = activity.findViewById(R.id.home_information_input_name);
        mPatientGanderGroup = activity.findViewById(R.id.home_information_group_gander);
        mPatientBirthday = activity.findViewById(R.id.home_information_inputButton_birthday);
        mPatientAge = activity.findViewById(R.id.home_information_input_age);
        mPatientNation = activity.findViewById(R.id.home_information_inputButton_nation);
        mPatientNativePlace = activity.findViewById(R.id.home_information_inputButton_native_place);
        mDiagnose = activity.findViewById(R.id.home_information_input_diagnose);
        mDiagnoseSure = activity.findViewById(R.id.home_information_input_diagnose_sure);
        mKaryotype = activity.findViewById(R.id.home_information_input_karyotype);
        mHeight = activity.findViewById(R.id.home_information_input_height);
        mHeightLevel = activity.findViewById(R.id.home_information_height_level);
        mWeight = activity.findViewById(R.id.home_information_input_wight);
        mWeightLevel = activity.findViewById(R.id.home_information_weight_level);

        mLaryngoscopyVaue1 = activity.findViewById(R.id.home_information_input_laryngoscopy_value1);
        mLaryngoscopyVaue2 = activity.findViewById(R.id.home_information_input_laryngoscopy_value2);
        mLaryngoscopyVaue3 = activity.findViewById(R.id.home_information_input_laryngoscopy_value3);
        mLaryngoscopyVaue4 = activity.findViewById(R.id.home_information_input_laryngoscopy_value4);
        mLaryngoscopyOther = activity.findViewById(R.id.home_information_input_laryngoscopy_other);

        mTonsilSizeValue1 = activity.findViewById(R.id.home_information_input_tonsil_value1);
        mTonsilSizeValue2 = activity.findViewById(R.id.home_information_input_tonsil_value2);
        mTonsilSizeOther = activity.findViewById(R.id.home_information_input_tonsil_other);

        mCheckDate = activity.findViewById(R.id.home_information_inputButton_check_date);
        mAhi = activity.findViewById(R.id.home_information_input_ahi);
        mOsa = activity.findViewById(R.id.home_information_input_osa);
        mRemark = activity.findViewById(R.id.home_information_input_remark);
        mPictureListView = activity.findViewById(R.id.home_information_picture_grid_view);
        mSaveBtn = activity.findViewById(R.id.home_button_save);

        // The phone input class brings up a numeric-style keypad for the numeric fields: height,
        // weight and the four adenoid scores.
        mHeight.setInputType(InputType.TYPE_CLASS_PHONE);
        mWeight.setInputType(InputType.TYPE_CLASS_PHONE);

        mLaryngoscopyVaue1.setInputType(InputType.TYPE_CLASS_PHONE);
        mLaryngoscopyVaue2.setInputType(InputType.TYPE_CLASS_PHONE);
        mLaryngoscopyVaue3.setInputType(InputType.TYPE_CLASS_PHONE);
        mLaryngoscopyVaue4.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Routes a search key by its trimmed length: 7 characters fill the outpatient number and 8
     * fill the inpatient number. Any other length, such as 10, is silently ignored. A
     * whitespace-only key passes the empty check but trims to length 0, so it matches neither
     * branch.
     */
    void setSearchId(String searchId) {
        if (searchId == null || searchId.length() <= 0) {
            return;
        }
        if (searchId.trim().length() == 7) { // 门诊号
            mHospitalNumber.setInputText(searchId.trim());
        } else if (searchId.trim().length() == 8) { // 住院号
            mHospitalId.setInputText(searchId.trim());
        }
    }

    /**
     * Patient-wide fields come straight from the model, while height, weight, date, remarks and
     * scores come from the visit at index. Age is never read from the model; it is recomputed from
     * the birthday and check date now on screen.
     */
    void initViewData(Patient model, int index, HeightWeightPercentileDB heightWeightPercentileDB, Context context)  {
        mHospitalId.setInputText(model.getHospitalId());
        mHospitalNumber.setInputText(model.getHospitalNumber());
        mIdCard.setInputText(model.getCardId());
        mPatientName.setInputText(model.getName());
        mPatientGanderGroup.setDataChecked(model.getGender());
        mPatientBirthday.setInputText(model.getBirthday());
        mPatientNation.setInputText(model.getNationality());
        mPatientNativePlace.setInputText(model.getNativePlace());
        mDiagnose.setInputText(model.getDiagnosis(context));
        mDiagnoseSure.setDataChecked(model.getDiagnosisSure());
        mAhi.setInputText(model.getAhi());
        mOsa.setInputText(model.getOsa());
        mKaryotype.setInputText(model.getKaryotype());

        // The percentile labels are first filled from stored values; setPercentile at the end
        // overwrites them whenever a database is supplied.
        mHeight.setInputText(model.getHeight(index));
        mHeightLevel.setText(model.getHeightPercent(index));
        mWeight.setInputText(model.getWeight(index));
        mWeightLevel.setText(model.getWeightPercent(index));
        // A visit without a date keeps the one clearData gave it (today).
        if (model.getCheckDate(index).length() > 0) {
            mCheckDate.setInputText(model.getCheckDate(index));
        }
        mRemark.setInputText(model.getRemarks(index));

        mLaryngoscopyVaue1.setInputText(model.getLaryngoscopyValue1(index));
        mLaryngoscopyVaue2.setInputText(model.getLaryngoscopyValue2(index));
        mLaryngoscopyVaue3.setInputText(model.getLaryngoscopyValue3(index));
        mLaryngoscopyVaue4.setInputText(model.getLaryngoscopyValue4(index));
        mLaryngoscopyOther.setInputText(model.getLaryngoscopyOther(index));

        mTonsilSizeValue1.setInputText(model.getTonsilValue1(index));
        mTonsilSizeValue2.setInputText(model.getTonsilValue2(index));
        mTonsilSizeOther.setInputText(model.getTonsilOther(index));

        // A null or zero oid marks a record that has never been stored, so the button reads Save;
        // any other id makes it read Update.
        if (model.getOid() == null || model.getOid() == 0L) {
            mSaveBtn.setText(context.getResources().getString(R.string.common_action_save));
        } else {
            mSaveBtn.setText(context.getResources().getString(R.string.common_action_update));
        }
        // This must run after both birthday and check date are set, because getAge reads them back
        // from the widgets, and setPercentile in turn reads the age field.
        mPatientAge.setInputText(getAge());
        setPercentile(heightWeightPercentileDB);
    }

    /**
     * Blanks every field except the check date, which is set to today so an age can be derived as
     * soon as a birthday is entered. The button text is reset to Save to match a new record.
     */
    void clearData(Context context) {
        mHospitalId.setInputText("");
        mHospitalNumber.setInputText("");
        mIdCard.setInputText("");
        mPatientName.setInputText("");
        mPatientGanderGroup.setDataChecked("");
        mCheckDate.setInputText(DateTimeTool.parseDateString(new Date()));
        mPatientBirthday.setInputText("");
        mPatientAge.setInputText("");
        mPatientNation.setInputText("");
        mPatientNativePlace.setInputText("");
        mDiagnose.setInputText("");
        mDiagnoseSure.setDataChecked("");
        mAhi.setInputText("");
        mOsa.setInputText("");
        mKaryotype.setInputText("");

        mHeight.setInputText("");
        mHeightLevel.setText("");
        mWeight.setInputText("");
        mWeightLevel.setText("");

        mLaryngoscopyVaue1.setInputText("");
        mLaryngoscopyVaue2.setInputText("");
        mLaryngoscopyVaue3.setInputText("");
        mLaryngoscopyVaue4.setInputText("");
        mLaryngoscopyOther.setInputText("");

        mTonsilSizeValue1.setInputText("");
        mTonsilSizeValue2.setInputText("");
        mTonsilSizeOther.setInputText("");

        mRemark.setInputText("");
        mSaveBtn.setText(context.getResources().getString(R.string.common_action_save));
    }

    /**
     * A null model produces a new Patient stamped with the registering device. The modifying
     * device is stamped on every call, whether the model is new or existing.
     */
    Patient bindingModel(Patient model, int index, Context context) {
        if (model == null) {
            model = new Patient();
            model.setRegisterDevice(ConstantUtil.device(context));
        }
        model.setModifiedDevice(ConstantUtil.device(context));
        model.setHospitalId(mHospitalId.getInputText());
        model.setHospitalNumber(mHospitalNumber.getInputText());
        model.setCardId(mIdCard.getInputText());
        model.setName(mPatientName.getInputText());
        model.setGender(mPatientGanderGroup.getDataChecked());
        model.setBirthday(mPatientBirthday.getInputText());
        model.setNationality(mPatientNation.getInputText());
        model.setNativePlace(mPatientNativePlace.getInputText());
        model.setDiagnosis(context, mDiagnose.getInputText());
        model.setDiagnosisSure(mDiagnoseSure.getDataChecked());
        model.setAhi(mAhi.getInputText());
        model.setOsa(mOsa.getInputText());
        model.setKaryotype(mKaryotype.getInputText());
        // Age is kept per visit, because the same patient has a different age at each check date.
        model.setAge(index, mPatientAge.getInputText());
        model.setHeight(index, mHeight.getInputText());
        model.setHeightPercent(index, mHeightLevel.getText().toString());
        model.setWeight(index, mWeight.getInputText());
        model.setWeightPercent(index, mWeightLevel.getText().toString());
        model.setCheckDate(index, mCheckDate.getInputText());
        model.setRemarks(index, mRemark.getInputText());
        // Adenoid scores are stored in pairs (1 with 2, 3 with 4), the same pairs
        // checkLaryngoscopyVaues requires to be filled together.
        model.setLaryngoscopyValue12(index, mLaryngoscopyVaue1.getInputText(), mLaryngoscopyVaue2.getInputText());
        model.setLaryngoscopyValue34(index, mLaryngoscopyVaue3.getInputText(), mLaryngoscopyVaue4.getInputText());
        model.setLaryngoscopyOther(index, mLaryngoscopyOther.getInputText());
        model.setTonsilValue1(index, mTonsilSizeValue1.getInputText());
        model.setTonsilValue2(index, mTonsilSizeValue2.getInputText());
        model.setTonsilOther(index, mTonsilSizeOther.getInputText());

        return model;
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false, so later
     * checks are skipped. For example, a missing identifier hides any AHI error.
     */
    boolean checkOk(Context context) {
        // At least one identifier is required: inpatient number, outpatient number or ID card,
        // each judged blank after trimming.
        if (isNull(mHospitalId.getInputText()) && isNull(mHospitalNumber.getInputText()) && isNull(mIdCard.getInputText())) {
            ToastUtil.showHomeKeyNull(context);
            return false;
        }
        if (!isNull(mIdCard.getInputText())) {
            // An empty message means the ID card number passed validation; any other text is the
            // reason for failure, shown in a dialog.
            String message = AssistTool.judgeIdDCardValidate(mIdCard.getInputText().trim());
            if (message.length() > 0) {
                AlertDialog.showDialog(context, message);
                return false;
            }
        }
        // The helper returns true on error, the opposite sense of checkAHI below.
        if (checkLaryngoscopyVaues()) {
            ToastUtil.showHomeLaryngoscopyError(context);
            return false;
        }
        // AHI is mandatory: a blank value fails here, not only an out-of-range one.
        if (!checkAHI()) {
            ToastUtil.showHomAHIError(context);
            return false;
        }
        return true;
    }

    void idCardChanged(HeightWeightPercentileDB heightWeightPercentileDB) {
        // 输入到第14位时出生日期(第7-14位)已完整
        if ((mIdCard.getInputText() == null) || (mIdCard.getInputText().trim().length() != 14)) {
            return;
        }
        // Characters 7 to 14 hold the birth date. For example, if they are 20150314, the birthday
        // becomes 2015-03-14. Because the check is for exactly 14 characters, typing on to 18 does
        // not derive the date again.
        String birthValue = mIdCard.getInputText().trim().substring(6,14);
        mPatientBirthday.setInputText(birthValue.substring(0, 4) + "-" + birthValue.substring(4, 6) + "-" + birthValue.substring(6,8));
        mPatientAge.setInputText(getAge());
        setPercentile(heightWeightPercentileDB);
    }

    /**
     * Gender changes only the percentile lookup, not the age, so only the percentiles are
     * refreshed.
     */
    void genderChanged(HeightWeightPercentileDB heightWeightPercentileDB) {
        setPercentile(heightWeightPercentileDB);
    }

    /**
     * The order matters: the field is written first because getAge reads it back, and
     * setPercentile reads the age that was just written.
     */
    void birthdayChanged(String dateString, HeightWeightPercentileDB heightWeightPercentileDB) {
        mPatientBirthday.setInputText(dateString);
        mPatientAge.setInputText(getAge());
        setPercentile(heightWeightPercentileDB);
    }

    /**
     * Height or weight alone does not affect age, so only the percentile labels need recomputing.
     */
    void heightOrWeightChanged(HeightWeightPercentileDB heightWeightPercentileDB) {
        setPercentile(heightWeightPercentileDB);
    }

    /**
     * Age is measured to the check date, so moving the date changes both the age and the
     * percentiles, in that order.
     */
    void checkDateChanged(String dateString, HeightWeightPercentileDB heightWeightPercentileDB) {
        mCheckDate.setInputText(dateString);
        mPatientAge.setInputText(getAge());
        setPercentile(heightWeightPercentileDB);
    }

    /**
     * Age is taken at the visit's check date rather than today, so an older visit keeps the age
     * the child had then.
     */
    private String getAge()  {
        return AssistTool.getAge(mPatientBirthday.getInputText(), mCheckDate.getInputText());
    }
    /**
     * With no database, the labels keep whatever text they already show. Otherwise both lookups
     * use the checked gender value, the age text and the raw height or weight text as typed.
     */
    private void setPercentile(HeightWeightPercentileDB heightWeightPercentileDB) {
        if (heightWeightPercentileDB == null) {
            return;
        }
        String ageString = mPatientAge.getInputText();

        mHeightLevel.setText(heightWeightPercentileDB.getHeightPercenttile(mPatientGanderGroup.getDataChecked(), ageString, mHeight.getInputText()));
        mWeightLevel.setText(heightWeightPercentileDB.getWeightPercenttile(mPatientGanderGroup.getDataChecked(), ageString, mWeight.getInputText()));
    }

    /**
     * Returns true when exactly one field of a pair is filled. For example, value1 "2" with value2
     * blank gives true, which is reported as an error. A pair that is both blank or both filled
     * passes.
     */
    private boolean checkLaryngoscopyVaues() {
        return ((!isNull(mLaryngoscopyVaue1.getInputText()) && isNull(mLaryngoscopyVaue2.getInputText())))
                || (isNull(mLaryngoscopyVaue1.getInputText()) && !isNull(mLaryngoscopyVaue2.getInputText()))
                || (!isNull(mLaryngoscopyVaue3.getInputText()) && isNull(mLaryngoscopyVaue4.getInputText()))
                || (isNull(mLaryngoscopyVaue3.getInputText()) && !isNull(mLaryngoscopyVaue4.getInputText()));
    }

    /**
     * For example, "35.5" passes, while "-1" and "250" fail the range. "abc" throws
     * NumberFormatException, which is caught and returns false. "NaN" parses but fails both
     * comparisons.
     */
    private boolean checkAHI() {
        try {
            return (!isNull(mAhi.getInputText()))
                    && (Float.parseFloat(mAhi.getInputText()) >= 0)
                    && (Float.parseFloat(mAhi.getInputText()) <= 200 );
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Treats whitespace-only text the same as null or empty.
     */
    private boolean isNull(String inputValue) {
        return inputValue == null || inputValue.trim().length() == 0;
    }
}
