/*
 * Edits one field of the signed-in staff member (name, signature, duty or work phone) or binds a
 * mobile number with an SMS code, choosing which by an integer flag in the host activity's intent.
 * initView builds the header, finds the views, then initData reads the flag and original value and
 * calls settingTitle, which hides unused inputs and stores the screen type as the save button's
 * tag. The save click and keyboard actions dispatch on that type to a submit method, which
 * validates and then calls modifyStaffInfo or bindMobile. On success these update the shared
 * StaffFull, save it, broadcast the new value and finish the activity. An SMS receiver, registered
 * in initData and removed in onDestroy, fills in a six-digit code.
 */
package com.telvanex.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.widget.WeCountDownTimer;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.Dept;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyPersonInfoFragment extends WeWidget implements TextView.OnEditorActionListener {
	/*c_修改企业联系人相关信息或个人信息*/
	private static final int FLAG_MODIFY_NAME = 100;		// 修改姓名
	/**
	 * These FLAG_* codes only pick the request key and the matching success branch in
	 * modifyStaffInfo; they differ from the 1001 to 1006 screen types that settingTitle and the
	 * save button use.
	 */
	private static final int FLAG_MODIFY_SIGNATE = 101;		// 修改个性签名
	private static final int FLAG_MODIFY_DUTY = 102;		// 修改职务
	private static final int FLAG_MODIFY_WORK_PHONE = 104;  // 修改工作电话

	/*c_获取个人信息成功*/
	private static final int GET_DATA_SUC = 10;

	/**
	 * Set only when DefaultHeader builds the default header; its tag holds the screen type that
	 * the save click switches on.
	 */
	private TextView btnSaveInfo;
	/*c_修改信息标签*/
	private TextView tvTitleName;
	/*c_修改内容标签*/
	private EditText etContent,etWorkMobile;
	/*c_个性签名限制字符数*/
	private TextView tvMaxEms;
	/*c_个性签名输入框*/
	private EditText etSignate;
	/*c_绑定手机容器*/
	private LinearLayout bindMobileLayout;
	/*c_手机号码*/
	private EditText etMobile;
	/*c_验证码*/
	private EditText etCheckCode;
	/*c_修改内容容器*/
	private LinearLayout contentLayout;
	/*c_获取验证码按钮*/
	private Button btnCheckCode;

	private Dept dept;
	/**
	 * Shared StaffFull from AppManager; the success callbacks change it in place and save it, and
	 * settingTitle reads its bind flag.
	 */
	private StaffFull staff;
	private SQLiteManager sqlManager;
	private String mButtonText;
	private InputMethodManager imm;
	/**
	 * 120000 ms in 1000 ms ticks, so the code button stays disabled for 120 seconds; it is started
	 * only from the code request's success callback.
	 */
	private WeCountDownTimer countDownTimer = new WeCountDownTimer(120000, 1000);
	/**
	 * The receiver upper-cases each SMS body before looking for this marker, so the match ignores
	 * case.
	 */
	private static final String RECEIVE_SMS = "TELVANEX";
	/**
	 * Read from the "modify_info" extra; settingTitle prefills the visible field with it, and the
	 * modify methods compare against it to reject unchanged input.
	 */
	private String originalValue;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_modify_person_info;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		// Order matters: initHeader must run before initData, because settingTitle is skipped
		// while btnSaveInfo is null, and findView must run before initData touches the views.
		initHeader();
		findView();
		initData();
		countDownTimer.setOnCountDownTimer(new WeCountDownTimer.OnCountDownTimer() {

			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left above the resend label read in initData; for example,
				// 119500 ms left gives 119500 / 1000 = 119.
				btnCheckCode.setText(String.format("%s秒后\n%s",
						millisUntilFinished / 1000, mButtonText));
				btnCheckCode.setEnabled(false);
			}

			@Override
			public void onFinish() {
				// The timer can finish after the fragment is detached, when getString has no
				// context, so the update is skipped.
				if (!isAdded()) {
					return;
				}
				setEnabled(btnCheckCode, true);
				btnCheckCode.setText(getString(R.string.txt_mobilereg_reget2));
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnCheckCode:
			btnCheckCode(v);
			break;

		default:
			break;
		}
	}

	private void initHeader() {
		// genHeader returns true when it built the default header; only then are the title and
		// save button taken from it, otherwise both stay null.
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		boolean isDefault = defaultHeader.genHeader(getActivity(),
				getComponent(), getArguments().getString("key_app_id"),
				viewStub);
		if (isDefault) {
			tvTitleName = defaultHeader.getTitle();
			btnSaveInfo = defaultHeader.getTxtMenu();
			btnSaveInfo.setVisibility(View.VISIBLE);
			defaultHeader.setTxtMenuContent(getString(R.string.lbl_save_info));
			btnSaveInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the screen type stored by settingTitle; each known value routes
					// to its submit method and any other value does nothing.
					int btnTag = (Integer) v.getTag();
					switch (btnTag) {
					case 1001:
						modifyName();
						break;
					case 1002:
						modifySignate();
						break;
					case 1004:
						modifyDuty();
						break;
					case 1005:
						modifyWorkPhone();
						break;
					case 1006:
						bindMobileSubmit();
						break;

					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 点击获取验证码
	 * @param v
	 */
	public void btnCheckCode(View v) {
		/*c_验证输入的手机号码是否正确*/
		String mobileNum = etMobile.getText().toString();
		// Accepts exactly 11 digits starting with 1; for example, 13800000000 passes, while a
		// 10-digit number or one starting with 2 fails.
		boolean isMatcher = mobileNum.matches("^1[0-9]{10}$");
		if (!isMatcher) {
			etMobile.requestFocus();
			MainService.toast(getString(R.string.txt_mobilereg_errortip1));
			return;
		}
		/*c_发送请求*/
		setEnabled(btnCheckCode, false);
		// The button is turned off before posting; failure turns it back on, while success hands
		// it to the countdown timer, whose onFinish restores it.
		DsParam param = new DsParam.Factory().add("txtmobile", mobileNum)
				.create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpStart() {
			}

			@Override
			public void onHttpSuccess(JSONObject responseJson) {
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_mobilereg_reget_success));
				}
				// The countdown starts even when the fragment is detached, since onFinish does its
				// own isAdded check.
				countDownTimer.start();

			}

			@Override
			public void onHttpFinish() {

			}

			@Override
			public void onHttpFailure(JSONObject errorResponse) {
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_get_check_code_fail).toString());
				}
				setEnabled(btnCheckCode, true);
			}
		};
		RestClientHelper.post(param, "/interface/baseinfo/getmobilevaildcode", response);
	}

	/**
	 * view的初始化
	 */
	private void findView() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		etSignate = (EditText) findViewById(R.id.etSignate);
		etContent = (EditText) findViewById(R.id.etContent);
		bindMobileLayout = (LinearLayout) findViewById(R.id.bindMobileLayout);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etCheckCode = (EditText) findViewById(R.id.etCheckCode);
		btnCheckCode = (Button) findViewById(R.id.btnCheckCode);
		etWorkMobile = (EditText) findViewById(R.id.etWorkMobile);
		tvMaxEms = (TextView) findViewById(R.id.tvMaxEms);
		etSignate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 50 characters remain; for example, 12 typed characters shows
				// 38.
				tvMaxEms.setText(String.format("%s", (50 - s.length())));
				
			}
		});
	}

	/**
	 * Data的填充
	 */
	private void initData() {
		sqlManager = SQLiteManager.getInstance(getActivity());
		staff = AppManager.getInstance(getActivity()).getStaffFull();
		mButtonText = getString(R.string.txt_mobilereg_reget1);
		
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		/*c_获取上个页面传递过来的值*/
		Intent intent = getActivity().getIntent();
		// A missing flag reads as 0, which matches no branch in settingTitle, so the layout's
		// default visibility is kept and the save button gets no tag.
		int flag = intent.getIntExtra("modify_info_flag", 0);
		originalValue = intent.getStringExtra("modify_info");
		// Both fields submit from the keyboard through onEditorAction.
		etCheckCode.setOnEditorActionListener(this);
		etWorkMobile.setOnEditorActionListener(this);
		// Without the default header there is no title or save button to set up.
		if (btnSaveInfo != null) {
			settingTitle(flag);
		}
		
		// 动态注册短信接收广播
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// 设置广播最高优先级
		filter.setPriority(Integer.MAX_VALUE);
		// Paired with the unregister call in onDestroy; each registration here needs that matching
		// removal.
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		//注销短信广播
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Scans each PDU of an incoming SMS; the first message whose body contains RECEIVE_SMS ends
	 * the scan, and if it holds six consecutive digits, the first run fills the code field and
	 * hides the request button. For example, "TELVANEX 4829137" yields 482913.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String smsMsg = "";
			if (bundle != null) {
				// 通过pdu这个字段来获取短信
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus == null) {
					return;
				}
				for (int i = 0; i < pdus.length; i++) {
					SmsMessage message = SmsMessage
							.createFromPdu((byte[]) pdus[i]);
					smsMsg = message.getMessageBody();
					// Each PDU is checked on its own, so the marker and the digits must fall in
					// the same part of a multi-part SMS.
					if (smsMsg.toUpperCase().contains(RECEIVE_SMS)) {
						Pattern pattern = Pattern.compile("[0-9]{6}");
						Matcher matcher = pattern.matcher(smsMsg);
						if (matcher.find()) {
							etCheckCode.setText(matcher.group());
							btnCheckCode.setVisibility(View.GONE);
						}
						break;
					}
				}
			}
		}
	};
	
	/**
	 * 设置标题
	 * @param infoType 传递过来的修改界面的类型
	 */
	private void settingTitle(int infoType) {
		/*c_当进入修改名字或修改个性签名的界面隐藏手机栏*/
		if (infoType == 1001) {
			// Each screen type hides the inputs it does not use, prefills its own field with
			// originalValue and stores the type as the save button's tag.
			bindMobileLayout.setVisibility(View.GONE);
			etWorkMobile.setVisibility(View.GONE);
			etSignate.setVisibility(View.GONE);
			tvTitleName.setText(getString(R.string.lbl_modify_name));
			etContent.setText(originalValue);
			WeUtils.setTextSelection(etContent);
			btnSaveInfo.setTag(infoType);
		}
		if (infoType == 1002) {
			bindMobileLayout.setVisibility(View.GONE);
			etWorkMobile.setVisibility(View.GONE);
			etContent.setVisibility(View.GONE);
			tvTitleName.setText(getString(R.string.txt_per_signate));
			etSignate.setText(originalValue);
			WeUtils.setTextSelection(etSignate);
			btnSaveInfo.setTag(infoType);
		}
		// Duty shares etContent and the same hidden views with the name screen (1001) and differs
		// only in its title.
		if (infoType == 1004) {
			bindMobileLayout.setVisibility(View.GONE);
			etWorkMobile.setVisibility(View.GONE);
			etSignate.setVisibility(View.GONE);
			tvTitleName.setText(getString(R.string.lbl_select_duty));
			etContent.setText(originalValue);
			WeUtils.setTextSelection(etContent);
			btnSaveInfo.setTag(infoType);
		}
		if (infoType == 1005) {
			bindMobileLayout.setVisibility(View.GONE);
			etSignate.setVisibility(View.GONE);
			etContent.setVisibility(View.GONE);
			tvTitleName.setText(getString(R.string.lbl_modify_work_phone));
			etWorkMobile.setText(originalValue);
			WeUtils.setTextSelection(etWorkMobile);
			btnSaveInfo.setTag(infoType);
		}
		/*c_修改手机*/
		if (infoType == 1006) {
			// Binding hides the whole content area and leaves the mobile inputs as laid out.
			contentLayout.setVisibility(View.GONE);
			/*c_如果已经绑定了,那么文字就显示为重新绑定*/
			if ("1".equals(staff.getMobileIsBind())) {
				tvTitleName.setText(getString(R.string.lbl_regain_bind_mobile));
			} else {
				tvTitleName.setText(getString(R.string.lbl_bind_mobile));
			}
			etMobile.setText(originalValue);
			WeUtils.setTextSelection(etMobile);
			// Only the binding screen relabels the save button.
			btnSaveInfo.setText("提交");
			btnSaveInfo.setTag(infoType);
		}
	}
	
	/**
	 * Uses the same 11-digit rule as the mobile check; because the format check runs first, an
	 * unchanged but invalid number reports the format error.
	 */
	private void modifyWorkPhone(){
		String workPhone = etWorkMobile.getText().toString();
		boolean isMatcher = workPhone.matches("^1[0-9]{10}$");
		if(!isMatcher){
			MainService.toast(getString(R.string.txt_please_enter_the_correct_number));
		} else if(originalValue.equals(workPhone)){
			MainService.toast(getString(R.string.txt_unmodify_info));
		} else{
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			modifyStaffInfo(workPhone, FLAG_MODIFY_WORK_PHONE);
		}
	}
	
	private void modifyDuty(){
		String duty = etContent.getText().toString();
		// Duty is compared and sent untrimmed, unlike the name, so adding a trailing space counts
		// as a change.
		if(originalValue.equals(duty)){
			MainService.toast(getString(R.string.txt_unmodify_info));
		} else{
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			modifyStaffInfo(duty, FLAG_MODIFY_DUTY);
		}
	}
	
	/**
	 * Only this path checks connectivity before sending; the other submit paths leave network
	 * errors to the failure callbacks.
	 */
	private void modifySignate(){
		/*c_判断当前是否有网络*/
		if (!Utils.hasNetwork(WeApp.get())) {
			((BaseActivity) getActivity()).toast(getString(R.string.txt_current_no_network));
			return;
		}
		String signate = etSignate.getText().toString();
		if(originalValue.equals(signate)){
			MainService.toast(getString(R.string.txt_unmodify_info));
		} else{
			imm.hideSoftInputFromWindow(etSignate.getWindowToken(), 0); 
			modifyStaffInfo(signate, FLAG_MODIFY_SIGNATE);
		}
	}
	
	/**
	 * 修改姓名
	 */
	private void modifyName(){
		String name = etContent.getText().toString().trim();
		// The name is trimmed before the checks and before it is sent. "Li " against
		// an original "Li" is rejected as unchanged.
		if(WeUtils.isEmptyOrNull(name)){
			MainService.toast("名字不能为空");
		} else if(originalValue.equals(name.trim())){
			MainService.toast(getString(R.string.txt_unmodify_info));
		}else {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			modifyStaffInfo(name, FLAG_MODIFY_NAME);
		}
	}
	
	/**
	 * 绑定手机号码,单独提取出来是因为点击回车键也要执行该方法
	 */
	private void bindMobileSubmit(){
		/*c_验证输入的手机号码是否正确*/
		String mobile = etMobile.getText().toString();
		String checkCode = etCheckCode.getText().toString();
		// Checks run in order: number format, code present, then code at least 6 characters, and
		// each failure focuses its field and stops. For example, 12345 fails the length check,
		// while longer codes go on to the request.
		boolean isMatcher = mobile.matches("^1[0-9]{10}$");
		if(!isMatcher){
			etMobile.requestFocus();
			MainService.toast(getText(R.string.txt_mobilereg_errortip1).toString());
		} else if(WeUtils.isEmptyOrNull(checkCode)){
			etCheckCode.requestFocus();
			MainService.toast(getString(R.string.txt_code_for_free));
		} else if(checkCode.length() < 6){
			etCheckCode.requestFocus();
			MainService.toast(getString(R.string.txt_code_length_is_6_bits));
		} else{
			imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0); 
			bindMobile(mobile, checkCode);
		}
	}
	
	/**
	 * 修改员工信息,用于发送网络请求
	 * @param content
	 * @param flag
	 */
	private void modifyStaffInfo(final String content, final int flag){
		((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
		// The flag picks the single request key: name gives nick_name, signature gives self_desc,
		// duty gives duty, and any other flag falls through to work_phone.
		DsParam param = new DsParam.Factory().add(flag == FLAG_MODIFY_NAME ? "nick_name" : flag == FLAG_MODIFY_SIGNATE ? "self_desc"
				: flag == FLAG_MODIFY_DUTY ? "duty" : "work_phone", content).create();
		IHttpResponse response = new IHttpResponse() {

			@Override
			public void onHttpStart() {

			}

			@Override
			public void onHttpSuccess(JSONObject responseJson) {
				// Each branch updates and saves the shared staff object when it exists, then
				// broadcasts the new value under a per-field action; the broadcast is sent even
				// when staff is null.
				if(flag == FLAG_MODIFY_NAME){
					if(staff!=null){
						staff.setNickName(content);
						sqlManager.save(WeStaffDao.class, staff);
					}
					Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.name");
					intent.putExtra("modifyName", content);
					WeUtils.sendBroadcast(intent);
				}
				if(flag == FLAG_MODIFY_SIGNATE){
					if(staff!=null){
						staff.setSelfDesc(content);
						sqlManager.save(WeStaffDao.class, staff);
					}
					Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.signate");
					intent.putExtra("modifySignate", content);
					WeUtils.sendBroadcast(intent);
				}
				if(flag == FLAG_MODIFY_DUTY){
					if(staff!=null){
						staff.setDuty(content);
						sqlManager.save(WeStaffDao.class, staff);
					}
					Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.duty");
					intent.putExtra("modifyDuty", content);
					WeUtils.sendBroadcast(intent);
				}
				if(flag == FLAG_MODIFY_WORK_PHONE){
					if(staff!=null){
						staff.setWorkPhone(content);
						sqlManager.save(WeStaffDao.class, staff);
					}
					Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.workphone");
					intent.putExtra("modifyWorkPhone", content);
					WeUtils.sendBroadcast(intent);
				}
				// getActivity returns null once the fragment is detached, so finish runs only
				// while attached.
				if (isAdded()) {
					getActivity().finish();
				}
			}

			@Override
			public void onHttpFailure(JSONObject errorResponse) {
				// On failure the screen stays open with the input intact so the user can retry.
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_data_upload_los_check_net));
				}
			}

			@Override
			public void onHttpFinish() {
				// Closes the dialog opened at the top of modifyStaffInfo; after detach this is
				// skipped.
				if (isAdded()) {
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			}
		};
		RestClientHelper.post(param, "/interface/baseinfo/modifystaffinfo", response);
	}
	
	/**
	 * 绑定手机号码,网络请求
	 * @param mobile
	 * @param checkCode
	 */
	private void bindMobile(final String mobile, final String checkCode){
		((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
		// The code is checked only for length locally, so whether it is correct shows only in this
		// request's outcome.
		DsParam param = new DsParam.Factory().add("txtmobile", mobile).add("txtvaildcode", checkCode).create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpStart() {
			}
			
			@Override
			public void onHttpSuccess(JSONObject responseJson) {
				// Sets the bind flag to "1", which settingTitle reads to show the rebind title
				// next time.
				if(staff!=null){
					staff.setMobile(mobile);
					staff.setMobileIsBind("1");
					sqlManager.save(WeStaffDao.class, staff);
				}
				Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.bind.mobile");
				intent.putExtra("bindMobile", mobile);
				WeUtils.sendBroadcast(intent);
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_status_add_success));
					getActivity().finish();
				}
			}
			
			@Override
			public void onHttpFinish() {
				if (isAdded()) {
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			}
			
			@Override
			public void onHttpFailure(JSONObject errorResponse) {
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_status_add_fail));
				}
			}
		};
		RestClientHelper.post(param, "/interface/baseinfo/savemobilebind", response);
	}	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns false for every action, so the default editor handling still runs; any editor
		// action on these two fields submits, not only the done key.
		if(v.getId() == R.id.etWorkMobile){
			modifyWorkPhone();
		}
		if(v.getId() == R.id.etCheckCode){
			bindMobileSubmit();
		}
		return false;
	}
}
