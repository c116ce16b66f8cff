/*
 * Drives the main patient form: it shows one Patient at a chosen follow-up index, gathers edits
 * through picker windows and text and radio listeners, keeps a separate photo list beside the
 * form, and saves through PatientModelDB on a background thread. The VALUE_KEY_IS_HOME extra,
 * which counts as true when absent, picks the mode. Home mode shows search, settings and history,
 * starts the sync service and empties the form after each save. The other mode calls
 * PatientModelDB.lock on the passed record and unlocks it before closing. Background threads
 * report back through MyHandler: message 2 after a save, message 4 after an unlock.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.VersionTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.place.NativePlacePickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.BaseActivity;
import cn.lorvebex.obstructivesleepapneachildren.activity.SettingActivity;
import cn.lorvebex.obstructivesleepapneachildren.activity.history.HistoryActivity;
import cn.lorvebex.obstructivesleepapneachildren.activity.organization.searchList.SearchEtitText;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.model.Picture;
import cn.lorvebex.obstructivesleepapneachildren.service.SynchrodataService;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.HeightWeightPercentileDB;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.ToastUtil;
import cn.lorvebex.obstructivesleepapneachildren.window.GHDWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用主界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, InputButtonView.OnButtonClickListener, InputView.OnInputViewTextChangeListener, OnRadioGroupViewListener {
    /**
     * Request codes that onActivityResult matches to route each result. The two camera codes are
     * handed to the picture list in initWidget, so its camera results come back here under them.
     */
    private final static int RESULT_REQUEST_CAMERA = 1, RESULT_REQUEST_BIRTHDAY = 2, RESULT_REQUEST_NATIVE_PLACE = 3, RESULT_REQUEST_NATION = 5, RESULT_REQUEST_CHECK_DATE = 6, RESULT_REQUEST_DIAGNOSE = 8, RESULT_REQUEST_CAMERA_OTHER = 9;
    /**
     * Intent extra keys. The model and index are read only when VALUE_KEY_MODEL is present.
     * VALUE_KEY_IS_HOME is read with a default of true, so an intent without it opens the home
     * mode.
     */
    public static final String VALUE_KEY_MODEL = "value_key_model";
    public static final String VALUE_KEY_SECTION02_INDEX = "value_key_section02_index";
    public static final String VALUE_KEY_IS_HOME = "value_key_is_home";
    /**
     * Holds the form widgets. Every read and write of on-screen patient data in this class goes
     * through it.
     */
    private HomeView mHolder = new HomeView();
    //当前展示的患者信息
    private Patient model;
    //要展示的回访信息索引
    private int section02Index = 0;
    //采集的照片信息
    private List<Picture> pictureInfoList = new ArrayList<>();
    //数据库
    private HeightWeightPercentileDB heightWeightPercentileDB;
    /**
     * Created on the main thread, so its messages run there. Worker threads use it to get back to
     * the UI thread after database work.
     */
    private Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // clearData runs before the intent is read, so model is already a fresh Patient at index 0
        // when no record is passed in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //设置头部
        initNavigation();
        //数据库
        heightWeightPercentileDB = HeightWeightPercentileDB.getInstance(this, getPackageName());

        //初始化控件
        initWidget();
        //初始化监听事件
        initAction();
        //初始化主界面数据
        clearData();

        /********************** According to the page source *************************/
        if (getIntent().hasExtra(VALUE_KEY_MODEL)) {
            // A passed record replaces the fresh model and selects which follow-up entry the form
            // and the first four photo slots show.
            model = (Patient) getIntent().getSerializableExtra(VALUE_KEY_MODEL);
            section02Index = getIntent().getIntExtra(VALUE_KEY_SECTION02_INDEX, 0);
        }
        initViewData();

        /************************* Peripheral processing  *************************/
        //判断页面来源，根据不同来源启停相应的业务逻辑
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            //启动轮询服务
            startSynchrodataService();
            //每次打开主界面都检测服务器的最新版本
            updateApk();
            //如果是正常导航栏打开此界面，则解锁模型数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PatientModelDB.unlock(HomeActivity.this);
                }
            }).start();
        } else {
            // History mode: state 2 is set before the lock thread starts. bindingData sets the
            // same value again on save.
            model.setSalitState(2);
            //如果是从历史记录栏打开此页面，锁住模型
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locks by the record's sqlit id. The home branch above calls the unlock
                    // overload that takes no id.
                    PatientModelDB.lock(HomeActivity.this, model.getSqlitId());
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed picker or camera result is dropped, leaving the list and form
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RESULT_REQUEST_CAMERA://替换当前位置的图片
                // Remove then insert at the same index replaces the photo in place. Example: with
                // position 2, slot 2 holds the new path and the later slots do not move.
                pictureInfoList.remove(mHolder.mPictureListView.getCurrentPosition());
                String newPath = data.getStringExtra(CameraActivity.RESULT_URL);
                pictureInfoList.add(mHolder.mPictureListView.getCurrentPosition(), new Picture(newPath));
                updatePictureViewData();
                break;
            case RESULT_REQUEST_CAMERA_OTHER://其他图片
                newPath = data.getStringExtra(CameraActivity.RESULT_URL);
                // Inserts just before the trailing empty Picture, so that slot stays last.
                // Example: size 5 inserts at 4 and gives size 6.
                pictureInfoList.add(pictureInfoList.size() - 1, new Picture(newPath));
                updatePictureViewData();
                break;
            case RESULT_REQUEST_BIRTHDAY://birthday
                // The holder receives the percentile database along with the date, since a new
                // birthday is passed on for recomputing values that depend on it.
                mHolder.birthdayChanged(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL), heightWeightPercentileDB);
                break;
            case RESULT_REQUEST_NATIVE_PLACE://native place
                mHolder.mPatientNativePlace.setInputText(data.getStringExtra(NativePlacePickerWindow.RESULT_NATIVE_PLACE));
                break;
            case RESULT_REQUEST_NATION://nation
                mHolder.mPatientNation.setInputText(data.getStringExtra(NationalityPickerWindow.RESULT_NATIONALIT));
                break;
            case RESULT_REQUEST_CHECK_DATE://check date
                mHolder.checkDateChanged(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL), heightWeightPercentileDB);
                break;
            case RESULT_REQUEST_DIAGNOSE://diagnose
                mHolder.mDiagnose.setInputText(data.getStringExtra(GHDWindow.RESULT_VALUE));
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A static flag shared through ConstantUtil. It is cleared before finish so a later
        // instance does not close itself too.
        if (ConstantUtil.thisActivityClose) {
            ConstantUtil.thisActivityClose = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭轮询服务
        stopSynchrodataService();
    }

    //===========================================================pressed the return key===========================================================
    private void exit() {
        // exitTime starts at 0, so the first back press always shows the toast. Example: a press
        // at time t records t, and a second press before t + 2000 ms finishes the activity.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showCommonQuit(this);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按下返回键
            // Home mode consumes the back key. The other mode starts the unlock thread and still
            // passes the key to the default handling. Message 4 later calls finish.
            if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
                exit();//判断切换至桌面或退出
                return true;//消耗事件
            } else {
                //如果是从别的页面过来的，点击返回键退出当前页面，同时解锁模型数据
                unlock();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //_________________________________________________________apkVersion________________________________________________________________________
    private void updateApk() {
        // Runs the version check through VersionTool each time a home-mode screen is created.
        VersionTool.version(HomeActivity.this, "YOUR_APP_ID");
    }

    //_________________________________________________________InitNavigation________________________________________________________________________
    private void initNavigation() {
        // Home mode shows the search, settings and history bar. Any other source gets a plain
        // title bar with only a back button.
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            //如果是正常页面导航栏
            findViewById(R.id.navigation_layout_title).setVisibility(View.GONE);
            findViewById(R.id.navigation_layout_home).setVisibility(View.VISIBLE);
            //搜索框
            SearchEtitText mEditText = findViewById(R.id.navigation_search);
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action triggers a lookup. Returning false for other actions
                    // leaves them to the default editor handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击了回车键
                        //通过电脑ID查询，获取到患者信息后更新界面
                        searchForHttpByHospitlId(v.getText().toString());
                        // The box is emptied right after the request is sent. The searched id is
                        // kept only in the callback's captured parameter.
                        v.setText("");
                        return true;
                    }
                    return false;
                }
            });
            //设置设置按钮
            findViewById(R.id.navigation_setting).setOnClickListener(HomeActivity.this);
            //设置历史记录按钮
            findViewById(R.id.navigation_history).setOnClickListener(HomeActivity.this);
        } else {
            //如果是从其他页面进入，显示固定布局
            findViewById(R.id.navigation_layout_title).setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_layout_home).setVisibility(View.GONE);
            //设置返回按钮
            findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击返回键，退出当前页面，同时解锁模型数据
                    unlock();
                }
            });
        }
    }

    //_________________________________________________________unlock and close the Activity________________________________________________________________________
    private void unlock() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The unlock runs off the main thread. Message 4 is posted only after it returns,
                // so finish never runs before the record is unlocked.
                PatientModelDB.unlock(HomeActivity.this, model.getSqlitId());
                handler.sendEmptyMessage(4);
            }
        }).start();
    }

    //_________________________________________________________InitWidget________________________________________________________________________
    private void initWidget() {
        //主界面信息
        mHolder.initWidget(this);
        //照片列表
        mHolder.mPictureListView.init(HomeActivity.this, RESULT_REQUEST_CAMERA, RESULT_REQUEST_CAMERA_OTHER);
    }

    //_________________________________________________________InitAction________________________________________________________________________
    private void initAction() {
        //保存按钮
        mHolder.mSaveBtn.setOnClickListener(HomeActivity.this);
        //生日
        mHolder.mPatientBirthday.setOnButtonClickListener(HomeActivity.this);
        //籍贯
        mHolder.mPatientNativePlace.setOnButtonClickListener(HomeActivity.this);
        //民族
        mHolder.mPatientNation.setOnButtonClickListener(HomeActivity.this);
        //诊断
        mHolder.mDiagnose.setOnButtonClickListener(HomeActivity.this);
        //检查日期
        mHolder.mCheckDate.setOnButtonClickListener(HomeActivity.this);
        //性别
        mHolder.mPatientGanderGroup.setOnRadioGroupViewListener(HomeActivity.this);
        //扁桃量1
        mHolder.mTonsilSizeValue1.setOnButtonClickListener(HomeActivity.this);
        //扁桃量2
        mHolder.mTonsilSizeValue2.setOnButtonClickListener(HomeActivity.this);
        //OSA
        mHolder.mOsa.setOnButtonClickListener(HomeActivity.this);
        //身高
        mHolder.mHeight.setOnEditTextChangeListener(HomeActivity.this);
        //体重
        mHolder.mWeight.setOnEditTextChangeListener(HomeActivity.this);
        //身份证号
        mHolder.mIdCard.setOnEditTextChangeListener(HomeActivity.this);
        //照片列表
        mHolder.mPictureListView.setListener(new PictureViewList.PictureViewListListener() {
            @Override
            public void previewPicture(int index) {
                // Layout of pictureInfoList: slots 0–3 are the front, left, right and remark
                // faces. Extra photos follow them, and one empty Picture sits last. A fixed slot
                // previews only itself.
                ArrayList<String> showPaths = new ArrayList<>();
                int showIndex = 0;
                if (index < 4) {
                    showPaths.add(pictureInfoList.get(index).getPath());
                } else {
                    //前4张为固定照片，只预览其后的照片
                    for (int i = 4; i < pictureInfoList.size() - 1; i++) {
                        showPaths.add(pictureInfoList.get(i).getPath());
                    }
                    showIndex = index - 4;
                }
                //打开预览界面
                PicturePreviewActivity.show(HomeActivity.this, showPaths, showIndex);
            }

            @Override
            public void deletePicture(int index) {
                if (index < 4) {
                    // A fixed slot is reset instead of removed, so slots 0–3 keep their meaning.
                    // Removing an extra photo shifts the later ones down.
                    pictureInfoList.set(index, new Picture());//直接设置为一个新的picture，表示清空原来的数据
                } else {
                    pictureInfoList.remove(index);
                }
                //重绘
                updatePictureViewData();
            }

            @Override
            public void groupButtonChanged(int index, String remark) {
                // Writes the remark directly on the Picture in the list. It reaches the model only
                // when bindingData copies the list on save.
                pictureInfoList.get(index).setRemark(remark);
            }

            @Override
            public void intelligentDiagnosis(int index) {
            }
        });
    }

    //_________________________________________________________InitViewData________________________________________________________________________
    private void initViewData() {
        //初始化照片信息
        pictureInfoList = new ArrayList<>();
        pictureInfoList.add(model.getFaceFront(section02Index));
        pictureInfoList.add(model.getFaceLeft(section02Index));
        pictureInfoList.add(model.getFaceRight(section02Index));
        pictureInfoList.add(model.getFaceRemark(section02Index));
        List<Picture> pictures = model.getPictures();
        if (pictures != null && pictures.size() > 0) {
            pictureInfoList.addAll(pictures);
        }
        // The trailing empty Picture is always appended. Code that reads extra photos stops at
        // size - 1 to skip it.
        pictureInfoList.add(new Picture());
        //初始化页面信息
        mHolder.initViewData(model, section02Index, heightWeightPercentileDB, this);
        //初始化页面照片控件
        updatePictureViewData();
    }

    //_________________________________________________________search________________________________________________________________
    private void searchForHttpByHospitlId(final String hospitalId) {
        //请求参数
        model = new Patient();
        // clearData also replaces model and resets section02Index to 0, so the form is empty while
        // the request is pending.
        clearData();
        //联网查询
        HttpUtil.patientSearch(this, ConstantUtil.user.getOid(), hospitalId, new HttpUtil.CallBackPatient() {
            @Override
            public void getPatient(Patient data) {
                if (data != null) {
                    model = data;
                    // A found record is shown at the new visit that addSection02 appends after its
                    // existing ones; a new record stays at 0.
                    section02Index = model.getSection02().size();
                } else {
                    //没有搜索到数据
                    ToastUtil.showCommonNull(HomeActivity.this);
                }
                // Runs for both outcomes. Example: a found record with 2 visits gets index 2, and
                // after this append that index is the new third visit.
                model.addSection02();
                //显示页面
                initViewData();
                if (data == null) {
                    // Nothing was found, so the fresh Patient from above is kept and the searched
                    // id is put into the form once it is shown.
                    mHolder.setSearchId(hospitalId);
                }
            }
        });
    }

    //_________________________________________________________updatePictureViewData________________________________________________________________________
    private void updatePictureViewData() {
        // Every change to pictureInfoList is followed by this call, so the view always shows the
        // current list.
        mHolder.mPictureListView.setDatas(pictureInfoList);
    }

    //_________________________________________________________update button OnClick________________________________________________________________________
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_button_save:
                // Nothing is bound or saved unless the holder's validation passes.
                if (mHolder.checkOk(HomeActivity.this)) {
                    saveData();
                }
                break;
            case R.id.navigation_history:
                gotoHistoryActivity();
                break;
            case R.id.navigation_setting:
                gotoSettingActivity();
                break;
        }
    }

    //_________________________________________________________Go To Setting Activity________________________________________________________________________
    private void gotoSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    //_________________________________________________________gotoHistoryActivity________________________________________________________________________
    private void gotoHistoryActivity() {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    //_________________________________________________________save Data________________________________________________________________________
    private void saveData() {
        //绑定model数据
        bindingData();
        //显示等待框
        LoadingDialog.show(this);
        //保存
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatientModelDB.savePatient(HomeActivity.this, model);
                // Message 2 is sent after savePatient returns. The handler then closes the dialog
                // and, in home mode, resets the form.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    //_________________________________________________________binding Data model and screen________________________________________________________________________
    private void bindingData() {
        //绑定参数
        model = mHolder.bindingModel(model, section02Index, this);
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            // The state depends only on the entry mode: 0 in home mode and 2 otherwise.
            model.setSalitState(0);
        } else {
            model.setSalitState(2);
        }
        //照片信息
        if (pictureInfoList.size() > 5) {
            model.setPictures(pictureInfoList.subList(4, pictureInfoList.size() - 1));
        } else {
            model.setPictures(null);
        }
        // The four fixed slots are always written back by index, including ones deleted back to an
        // empty Picture.
        model.setFaceFront(section02Index, pictureInfoList.get(0));
        model.setFaceLeft(section02Index, pictureInfoList.get(1));
        model.setFaceRight(section02Index, pictureInfoList.get(2));
        model.setFaceRemark(section02Index, pictureInfoList.get(3));
        //如果oid是空的，或者oid=0，填写单次登记信息
        if (model.getOid() == null || model.getOid() == 0) {
            model.setRegisterDevice(ConstantUtil.device(this));
        }
        //更新修改设备信息
        model.setModifiedDevice(ConstantUtil.device(this));
    }

    //_________________________________________________________clear data________________________________________________________________________
    private void clearData() {
        //主界面数据
        mHolder.clearData(HomeActivity.this);
        //重置参数
        model = new Patient();
        // Index 0 pairs with the fresh Patient. The search callback and onCreate move it only when
        // a record is known.
        section02Index = 0;
    }

    //_________________________________________________________Button OnClick Action________________________________________________________________________
    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.home_information_inputButton_birthday://出生日期
                // Opens at today when the field is empty. Otherwise it opens at the parsed current
                // text, so the picker starts at the shown date.
                Date birthday = new Date();
                if (mHolder.mPatientBirthday.getInputText() != null && mHolder.mPatientBirthday.getInputText().length() > 0) {
                    birthday = DateTimeTool.parseDate(mHolder.mPatientBirthday.getInputText());
                }
                DatePickerWindow.show(HomeActivity.this, birthday, RESULT_REQUEST_BIRTHDAY);
                break;
            case R.id.home_information_inputButton_native_place://籍贯
                NativePlacePickerWindow.show(HomeActivity.this, RESULT_REQUEST_NATIVE_PLACE);
                break;
            case R.id.home_information_inputButton_nation://民族
                NationalityPickerWindow.show(HomeActivity.this, RESULT_REQUEST_NATION);
                break;
            case R.id.home_information_inputButton_check_date://检查日期
                Date check = new Date();
                if (mHolder.mCheckDate.getInputText() != null && mHolder.mCheckDate.getInputText().length() > 0) {
                    check = DateTimeTool.parseDate(mHolder.mCheckDate.getInputText());
                }
                DatePickerWindow.show(HomeActivity.this, check, RESULT_REQUEST_CHECK_DATE);
                break;
            case R.id.home_information_input_diagnose://诊断信息
                GHDWindow.show(HomeActivity.this, mHolder.mDiagnose.getInputText(), RESULT_REQUEST_DIAGNOSE);
                break;
            case R.id.home_information_input_tonsil_value1://扁桃量1
                // The options come from a comma-separated string resource. Both tonsil fields
                // share it, and the chosen text is written straight into the field that was
                // tapped.
                String[] items1 = getResources().getString(R.string.home_text_information_tonsil_size_values).split(",");
                BubblePopupWindow.show(HomeActivity.this, mHolder.mTonsilSizeValue1, items1, Gravity.BOTTOM, new BubblePopupWindow.BubblePopupWindowListener() {
                    @Override
                    public void onItemClicked(int index, String value) {
                        mHolder.mTonsilSizeValue1.setInputText(value);
                    }
                });
                break;
            case R.id.home_information_input_tonsil_value2://扁桃量2
                String[] items2 = getResources().getString(R.string.home_text_information_tonsil_size_values).split(",");
                BubblePopupWindow.show(HomeActivity.this, mHolder.mTonsilSizeValue2, items2, Gravity.BOTTOM, new BubblePopupWindow.BubblePopupWindowListener() {
                    @Override
                    public void onItemClicked(int index, String value) {
                        mHolder.mTonsilSizeValue2.setInputText(value);
                    }
                });
                break;
            case R.id.home_information_input_osa://OSA
                // OSA options use their own comma-separated resource. Only the selected text is
                // kept, not its index.
                String[] items3 = getResources().getString(R.string.home_text_information_osa_values).split(",");
                BubblePopupWindow.show(HomeActivity.this, mHolder.mOsa, items3, Gravity.BOTTOM, new BubblePopupWindow.BubblePopupWindowListener() {
                    @Override
                    public void onItemClicked(int index, String value) {
                        mHolder.mOsa.setInputText(value);
                    }
                });
                break;
        }
    }

    @Override
    public void onInputViewSearchEvent() {
        //不使用
    }

    //_________________________________________________________RadioGroup OnClick Action________________________________________________________________________
    @Override
    public void onRadioGroupViewChanged(RadioGroupView view, RadioButton buttonView, int index) {
        switch (view.getId()) {
            case R.id.home_information_group_gander://性别
                // Only the gender group is handled. A change is passed on with the percentile
                // database so dependent values can be updated.
                mHolder.genderChanged(heightWeightPercentileDB);
                break;
        }
    }

    //_________________________________________________________EditText TextChange Action________________________________________________________________________
    @Override
    public void onInputeViewTextChanged(View v, CharSequence s, int start, int before, int count) {
        switch (v.getId()) {
            case R.id.home_information_input_height://身高
            // Height and weight share one handler. It runs on every text change, including each
            // typed character.
            case R.id.home_information_input_wight://体重
                mHolder.heightOrWeightChanged(heightWeightPercentileDB);
                break;
            case R.id.home_information_inputButton_card_id://身份证号
                // A change to the ID card number is also passed on with the percentile database.
                mHolder.idCardChanged(heightWeightPercentileDB);
                break;
        }
    }

    //===============================Query the server data thread================================
    private static Intent serviceIntent;

    //_________________________________________________________start server thread________________________________________________________________________
    private void startSynchrodataService() {
        //注册服务 打开服务
        String action = DeviceTool.getAppPackageName(this) + ".service";
        // The intent names the service class directly. The derived action string is then set as
        // both the action and the package.
        serviceIntent = new Intent(this, SynchrodataService.class);//设置Intent的对象，如何启动Service
        //请注意这儿 5.0以后，不能单单通过action来定义Service了，必须显式的定义包名
        serviceIntent.setAction(action);
        serviceIntent.setPackage(action);
        this.startService(serviceIntent);//开启服务
    }

    //_________________________________________________________stop server thread________________________________________________________________________
    private void stopSynchrodataService() {
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            stopService(serviceIntent);
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a message still pending
     * after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = (HomeActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2://保存
                        // After a save, home mode clears the form and rebuilds it from the fresh
                        // Patient for the next entry. History mode keeps the saved record on
                        // screen.
                        if (activity.getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
                            activity.clearData();
                            activity.initViewData();
                        }
                        //消失等待框
                        LoadingDialog.close();
                        ToastUtil.showCommonSaveSuccess(activity);
                        break;
                    case 4://解锁
                        // Message 4 arrives only from unlock(), after the database unlock call has
                        // returned.
                        activity.finish();
                        break;
                }
            }
        }
    }
}
