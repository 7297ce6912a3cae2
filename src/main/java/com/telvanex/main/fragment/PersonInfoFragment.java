/*
 * Shows the signed-in user's profile from the StaffFull held by AppManager and lets the user
 * change the name, self description, sex and head image. Every tap goes through the one onClick
 * switch. Name and description rows open ModifyPersonInfoActivity, the sex row opens a centered
 * dialog whose submit posts sex_id, and the head row opens a bottom dialog that chooses camera or
 * image picker. Chosen images go to WeUtils.startCutPic, and its file is uploaded, with successful
 * saves written back through SQLiteManager. A receiver registered in onCreate and unregistered in
 * onDestroy applies edits broadcast by other screens.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.widget.roundedimageview.RoundedImageView;
import com.telvanex.main.R;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.activity.ModifyPersonInfoActivity;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.SettingActivity;
import com.telvanex.main.activity.sns.WexinBlogActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.Dept;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;

import java.io.File;

import org.json.JSONObject;

public class PersonInfoFragment extends WeWidget {

    private RoundedImageView imgHead;
    /**
     * Filled by findView; values are written through setText, which shows a placeholder string
     * when the value is empty or null.
     */
    private TextView tvName, tvRealName, tvSignate, tvEmail, tvPhone, tvDeptName;
    /**
     * dialog is the bottom sheet for picking the head image source and dialogCenter is the sex
     * chooser; each is rebuilt every time its show method runs, and onClick dismisses whichever
     * one the tapped button belongs to.
     */
    private AlertDialog dialog, dialogCenter;

    /**
     * Kept from initView so the dialog layouts can be inflated later, outside the view creation
     * call.
     */
    private LayoutInflater inflater;
    /**
     * Cached staff record; code that changes it re-reads AppManager.getStaffFull() first, then
     * saves the result.
     */
    private StaffFull mStaffFull;
    private AppManager mAppManager;
    private SQLiteManager sqLiteManager;
    /**
     * Assigned by showDialogCenter, so onClick can only use them after the sex dialog has been
     * shown at least once.
     */
    private RadioButton ckMale, ckFemale;
    /**
     * cameraTempFile is set when the camera is started and read back for request code 2;
     * cutTempFile is set by each startCutPic call and is the file upload() sends.
     */
    private File cameraTempFile, cutTempFile;

    /**
     * Request code for the image picker; onActivityResult matches it to read the picked path.
     */
    public static final int IMAGE_PIC_RESULT = 100;
    /**
     * Passed to modifyStaffInfo so its success callback knows to store the new sex on the cached
     * staff record.
     */
    private static final int FLAG_MODIFY_SEX = 3;

    /**
     * Set to "1" for male or "2" for female only when the dialog is submitted with a radio
     * checked; stays empty until then.
     */
    private String sex = "";
    // Keeps the shown profile in sync with changes made on other screens
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is a single string, so at most one of the branches below runs per
            // broadcast.
            String action = intent.getAction();
            if ("com.telvanex.main.activity.ActModifyPersonInfo.modify.name".equals(action)) {
                String name = intent.getStringExtra("modifyName");
                setText(tvName, name);
                setText(tvRealName, name);
            }
            if ("com.telvanex.main.activity.ActModifyPersonInfo.modify.signate".equals(action)) {
                String signate = intent.getStringExtra("modifySignate");
                setText(tvSignate, signate);
            }
            if ("com.telvanex.main.activity.ActModifyPersonInfo.modify.duty".equals(action)) {
                intent.getStringExtra("modifyDuty");
            }
            if ("com.telvanex.main.activity.ActModifyPersonInfo.modify.dept".equals(action)) {
                Dept dept = intent.getParcelableExtra("modifyDept");
                // The tag keeps the department id next to the shown name, the same way initData
                // does.
                tvDeptName.setTag(dept.getDeptId());
                setText(tvDeptName, dept.getDeptName());
            }
            if ("com.telvanex.main.action.STAFFFULL_REFRESH".equals(action)) {
                // A status of 0, or no status extra at all since the default is 0, ignores the
                // refresh; any other value reloads every field through initData.
                if (intent.getIntExtra("status", 0) == 0) {
                    return;
                }
                initData();
            }
            if ("com.telvanex.main.activity.ActModifyPersonInfo.modify.workphone".equals(action)) {
                intent.getStringExtra("modifyWorkPhone");
            }
            if ("com.telvanex.main.activity.ActModifyPersonInfo.bind.mobile".equals(action)) {
                String phone = intent.getStringExtra("bindMobile");
                // The bound number is shown with a suffix, bypassing setText, so an empty extra is
                // not replaced by the placeholder.
                tvPhone.setText(phone + "(已绑定)");
            }
            if ("com.telvanex.main.action.UPDATE_SELF_STAFF".equals(action)){
                // Sent by upload() after a new head image is saved; reloads the record and redraws
                // only the description and head image.
                mStaffFull = mAppManager.getStaffFull();
                setText(tvSignate,mStaffFull.getSelfDesc());
                UILHelper.displayStaffImage(mAppManager.getJid(),mStaffFull,imgHead,0,true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each action must be added here for onReceive to see it, so a new branch there needs a
        // matching addAction.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.modify.name");
        filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.modify.signate");
        filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.modify.duty");
        filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.modify.dept");
        filter.addAction("com.telvanex.main.action.STAFFFULL_REFRESH");
        filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.modify.workphone");
        filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.bind.mobile");
        filter.addAction("com.telvanex.main.action.UPDATE_SELF_STAFF");
        Utils.registerReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播

        getActivity().unregisterReceiver(receiver);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Order matters: the managers and views must exist before initData reads the staff record
        // and writes the text views.
        this.inflater = inflater;
        mAppManager = AppManager.getInstance(getActivity());
        sqLiteManager = SQLiteManager.getInstance(getActivity());

        initHeader();
        findView();
        // Each registered id has a matching case in onClick; the dialog buttons are wired
        // separately when their dialogs are built.
        setOnClickListener(R.id.rlModifyHead);
        setOnClickListener(R.id.realNameLayout);
        setOnClickListener(R.id.sexLayout);
        setOnClickListener(R.id.signateLayout);
        setOnClickListener(R.id.myConvLayout);
        setOnClickListener(R.id.settingLayout);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realNameLayout:
                Intent intent = new Intent(getActivity(), ModifyPersonInfoActivity.class);
                // 填写真实姓名，如果没有，则传递空
                intent.putExtra("modify_info", WeUtils.isEmptyOrNull(mStaffFull.getNickName()) ? "" : mStaffFull.getNickName());
                // 1001代表修改真实姓名
                intent.putExtra("modify_info_flag", 1001);
                startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                break;
            case R.id.sexLayout:
                showDialogCenter();
                break;
            case R.id.signateLayout:
                Intent signateIntent = new Intent(getActivity(), ModifyPersonInfoActivity.class);
                signateIntent.putExtra("modify_info", WeUtils.isEmptyOrNull(mStaffFull.getSelfDesc()) ? "" : mStaffFull.getSelfDesc());
                // Flag value that tells ModifyPersonInfoActivity which field is edited; the name
                // row uses 1001.
                signateIntent.putExtra("modify_info_flag", 1002);
                startActivity(WeUtils.setAppId(signateIntent, getComponent(), getArguments()));
                break;
            case R.id.myConvLayout://个人空间
                Intent blogIntent = new Intent(getActivity(), WexinBlogActivity.class);
                blogIntent.putExtra("key_conv_type", "my_conv");
                startActivity(WeUtils.setAppId(blogIntent, getComponent(), getArguments()));
                break;
            case R.id.settingLayout://设置
                Intent setting = new Intent(getActivity(), SettingActivity.class);
                startActivity(WeUtils.setAppId(setting, getComponent(), getArguments()));
                break;
            case R.id.rlModifyHead://修改头像
                btnImgUpload(v);
                break;
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            // Tapping either the row or the radio itself selects one sex and clears the other,
            // keeping the pair exclusive.
            case R.id.maleLayout:
            case R.id.ckMale:
                ckMale.setChecked(true);
                ckFemale.setChecked(false);
                break;
            case R.id.femaleLayout:
            case R.id.ckFemale:
                ckMale.setChecked(false);
                ckFemale.setChecked(true);
                break;
            case R.id.btnCancleDialog:
                dialogCenter.dismiss();
                break;
            case R.id.btnSubmitDialog:
                dialogCenter.dismiss();
                // With neither radio checked, submit only closes the dialog and nothing is sent.
                if (ckMale.isChecked() || ckFemale.isChecked()) {
                    sex = ckMale.isChecked() ? "1" : "2";
                    modifyStaffInfo(FLAG_MODIFY_SEX);
                }
                break;
            case R.id.btnCamera:
                dialog.dismiss();
                // The returned file is kept so the request-code-2 result can crop the photo taken.
                cameraTempFile = WeUtils.cameraPic(getActivity());
                break;
            case R.id.btnPic:
                dialog.dismiss();
                btnImagePic(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_info;
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The title is set only when genHeader reports that the default header was generated.
        boolean isDefault = defaultHeader.genHeader(getActivity(),
                getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_personal_info));
        }
    }

    private void findView() {
        imgHead = (RoundedImageView) findViewById(R.id.imgHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvRealName = (TextView) findViewById(R.id.tvRealName);
        tvSignate = (TextView) findViewById(R.id.tvSignate);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvDeptName = (TextView) findViewById(R.id.tvDeptName);
    }

    private void setText(TextView tv, String string) {
        tv.setText(WeUtils.isEmptyOrNull(string)?"未填写" : string);
    }

    public void initData() {
        // The record is used without a null check, so AppManager must already hold the staff data.
        mStaffFull = mAppManager.getStaffFull();
        String bareId = mStaffFull.getFafaJid();
        // The default head is set first so it stays visible until displayStaffImage loads the real
        // image.
        imgHead.setImageResource(R.drawable.default_person_head);
        UILHelper.displayStaffImage(bareId, mStaffFull, imgHead, 0, true);

        setText(tvName, mStaffFull.getNickName());
        setText(tvRealName, mStaffFull.getNickName());
        setText(tvSignate, mStaffFull.getSelfDesc());
        setText(tvEmail, mStaffFull.getLoginAccount());
        setText(tvDeptName, mStaffFull.getDeptName());
        setText(tvPhone,mStaffFull.getMobile());
        tvDeptName.setTag(mStaffFull.getDeptId());
        mStaffFull.getLoginAccount();
    }

    private void btnPersonHome() {
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", mAppManager.getLoginAccount());
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    public void btnImgUpload(View v) {
        showDialog();
    }

    private void showDialog() {
        View view = inflater.inflate(R.layout.layout_dialog_setting, null);

        Button btnCameraBut = (Button) view.findViewById(R.id.btnCamera);
        Button btnPicBut = (Button) view.findViewById(R.id.btnPic);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnCameraBut.setOnClickListener(this);
        btnPicBut.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is shown before its content and window attributes are replaced, so the custom
        // view and the bottom, full-width layout apply to the live window.
        dialog = builder.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window wind = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = wind.getAttributes();
        wind.setWindowAnimations(R.style.dialogAnim);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.alpha = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void showDialogCenter() {
        View view = inflater.inflate(R.layout.layout_dialog_person_sex, null);

        LinearLayout maleLayout = (LinearLayout) view.findViewById(R.id.maleLayout);
        LinearLayout femaleLayout = (LinearLayout) view.findViewById(R.id.femaleLayout);
        Button btnSubmitDialog = (Button) view.findViewById(R.id.btnSubmitDialog);
        Button btnCancleDialog = (Button) view.findViewById(R.id.btnCancleDialog);
        ckMale = (RadioButton) view.findViewById(R.id.ckMale);
        ckFemale = (RadioButton) view.findViewById(R.id.ckFemale);

        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        btnSubmitDialog.setOnClickListener(this);
        btnCancleDialog.setOnClickListener(this);
        ckMale.setOnClickListener(this);
        ckFemale.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogCenter = builder.show();
        dialogCenter.setContentView(view);
        dialogCenter.setCanceledOnTouchOutside(true);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Window wind = dialogCenter.getWindow();
        WindowManager.LayoutParams layoutParams = wind.getAttributes();
        // Integer math gives nine tenths of the screen width, e.g. a 1080 px display yields 1080 *
        // 9 / 10 = 972 px.
        layoutParams.width = (int) (display.getWidth() * 9 / 10);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogCenter.getWindow().setAttributes(layoutParams);
    }

    private void btnImagePic(View view) {
        Intent intent = new Intent(getActivity(), ImagePickActivity.class);
        intent.putExtra("key_single_check", true);
        // The request is started on the host activity with IMAGE_PIC_RESULT as its request code.
        getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), IMAGE_PIC_RESULT);
    }

    private void upload() {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        // The cropped file becomes the upload body; no other parameters are sent.
        DsParam dsParam = new DsParam.Factory(cutTempFile).create();

        IHttpResponse httpResponse = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // Photo paths come from the "info" object; a missing key yields an empty string
                // through optString rather than an exception.
                JSONObject info = response.optJSONObject("info");
                mStaffFull = mAppManager.getStaffFull();
                if (mStaffFull != null && info != null) {
                    mStaffFull.setPhotoPathMiddle(info.optString("photo_path"));
                    mStaffFull.setPhotoPathBig(info.optString("photo_path_big"));
                    mStaffFull.setPhotoPathSmall(info.optString("photo_path_small"));
                    sqLiteManager.save(WeStaffDao.class, mStaffFull);
                    // Picked up by this fragment's receiver, which redraws the head image from the
                    // saved record.
                    WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.UPDATE_SELF_STAFF"));
                }
            }

            @Override
            public void onHttpFailure(JSONObject responseString) {
                // The callback can arrive after the fragment is detached, when getString and
                // getActivity can no longer be used, so it is skipped then.
                if (isAdded()) {
                    MainService.toast(getString(R.string.txt_data_upload_los_check_net));
                }
            }

            @Override
            public void onHttpFinish() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };
        // Same endpoint as modifyStaffInfo, but sent as a file upload instead of a plain post.
        RestClientHelper.upload(dsParam, "/interface/baseinfo/modifystaffinfo", httpResponse);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_PIC_RESULT: {
                    // Only the first checked path is used, matching the single-check flag sent to
                    // the picker.
                    String filepath = data.getStringArrayListExtra("key_checked_path").get(0);
                    cutTempFile = WeUtils.startCutPic(getActivity(),Uri.fromFile(new File(filepath)), 120);
                    break;
                }
                case 1: { //调用Android系统图片中心
                    if (data != null) {
                        cutTempFile = WeUtils.startCutPic(getActivity(), data.getData(), 120);
                    }
                    return;
                }
                case 2: {//调用相机拍摄
                    if (cameraTempFile != null) {
                        cutTempFile = WeUtils.startCutPic(getActivity(), Uri.fromFile(cameraTempFile), 120);
                    }
                    return;
                }
                // Request code 3 uploads cutTempFile, which an earlier branch set when it called
                // startCutPic.
                case 3:
                    upload();
                    return;
                default:
                    break;
            }
        }
        // Cases 1, 2 and 3 return early; the picker result breaks out and still reaches this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void modifyStaffInfo(int flag) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        // Only sex_id is sent; flag does not change the request, only the success handling.
        DsParam dsParam = new DsParam.Factory().add("sex_id", sex).create();

        IHttpResponse httpResponse = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                if (flag == FLAG_MODIFY_SEX) {
                    mStaffFull = mAppManager.getStaffFull();
                    if (mStaffFull != null) {
                        // The local record changes only after the server accepts the change; no
                        // view shows sex, so nothing is redrawn.
                        mStaffFull.setSexId(sex);
                        sqLiteManager.save(WeStaffDao.class, mStaffFull);
                    }
                }
            }

            @Override
            public void onHttpFailure(JSONObject responseString) {
                if (isAdded()) {
                    MainService.toast(getString(R.string.txt_data_upload_los_check_net));
                }
            }

            @Override
            public void onHttpFinish() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };
        RestClientHelper.post(dsParam, "/interface/baseinfo/modifystaffinfo", httpResponse);
    }
}
