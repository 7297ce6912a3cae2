/*
 * Builds the settings screen from a merged set of layout components, wires each setting row to
 * onClick, and runs the confirm-then-act flows for clearing caches, configuration, plugins and
 * chat history, checking for updates and logging out. initView inflates the "syssetting"
 * component, then registers click listeners by generated ids, and onClick maps those same ids onto
 * handler methods. Each confirm flow goes through setDialog, which builds a fresh bottom dialog
 * and reassigns the shared submit, cancel and dialog fields, so handlers attach their listeners
 * only after setDialog returns. The cache-size label is filled from the four directories that the
 * clear-cache action deletes.
 */
package com.telvanex.main.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.NewMsgNoticeActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.Update;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.CustomPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends WeWidget
		{

	/**
	 * Buttons of the most recently built dialog; setDialog replaces them on each call, so they are
	 * null until the first dialog is shown.
	 */
	private Button submit, cancel;

	/**
	 * Label showing the computed cache size; it stays null when no "syssetting" component is
	 * inflated, which is why each write to it checks for null.
	 */
	private WeText cachesize;

	/**
	 * Assigned only when the clear-configuration action runs.
	 */
	private GlobalDB globalDB;

	@Override
	protected int getLayoutId() {
		return com.telvanex.main.R.layout.activity_template_title;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		initHeader();
		LinearLayout root = (LinearLayout) findViewById(R.id.root);

		// Defaults from the bundled default_setting XML go into the map first and the hosting
		// component's own widgetcustom entries second, so an entry with the same id replaces the
		// default. Example: if both define "syssetting", the host's version is the one inflated.
		final Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Component component = MappParser.parseComponent(getResources().getXml(R.xml.default_setting));
		Component[] widgetCustoms2 = component.getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetCustoms2) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		// Without a "syssetting" component nothing is inflated and no listeners are registered,
		// leaving only the header.
		Component cmp = components.get("syssetting");
		if(cmp != null)
		{
			InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
			inflaterManager.inflate(getActivity(), cmp, cmp.getAppId(), root,
					getChildFragmentManager());

			// Ids come from view names through Utils.generateId, the same way onClick derives
			// them, so the names here and in onClick must match.
			cachesize = (WeText) findViewById(Utils.generateId("setting_cache_size"));
			countCacheFileSize();
			setOnClickListener(Utils.generateId("setting_chat"));
			setOnClickListener(Utils.generateId("setting_secrets"));
			setOnClickListener(Utils.generateId("setting_clearcache"));
			setOnClickListener(Utils.generateId("setting_clearconfig"));
			setOnClickListener(Utils.generateId("setting_clearplugin"));
			setOnClickListener(Utils.generateId("setting_checkversion"));
			setOnClickListener(Utils.generateId("setting_logout"));
			setOnClickListener(Utils.generateId("setting_clear_chatrecord"));
		}
	}

	private void initHeader() {
		// The title is set only when genHeader reports that it built the default header.
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(),
				getArguments().getString("key_app_id"), viewStub);
		if (isDefault) {
			defaultHeader.setTitleContent(this.getString(R.string.txt_main_set));
		}
	}

	/**
	 * With no network this only shows a toast; otherwise it shows a progress dialog and checks
	 * asynchronously through Update.CheckUp.
	 */
	public void llCheckUpdateClick() {
		if (!Utils.hasNetwork(WeApp.get())) {
			MainService.toast(R.string.txt_msg_check_no_network);
		} else {
			((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_msg_check_update));
			Update.CheckUp(getActivity(), new Update.ICheckUpCallback() {

				@Override
				public void onCallback(final String result) {
					// The callback can arrive after the fragment has left its activity, so isAdded
					// guards every getActivity use below.
					if(isAdded())
					{
						((BaseActivity) getActivity()).closeProgressDialog();
						// An empty, null or "0" result means nothing newer is available; any other
						// string becomes the input to a new Update.
						if (WeUtils.isEmptyOrNull(result) || "0".equals(result)) {
							((BaseActivity) getActivity()).closeProgressDialog();
							MainService.toast(R.string.txt_msg_no_update);
						} else {
							// The Update is built and run on the UI thread because it is handed
							// the activity.
							runOnUiThread(new Runnable() {
								public void run() {
									Update update = new Update(getActivity(), result, getActivity());
									update.run();
								}
							});

						}
					}

				}
			});
		}
	}

	public void llLoginOutClick() {
		closeApp();
	}

	/**
	 * Deletes every chat message row and also removes chat popups, then notifies PopupManager so
	 * lists depending on it refresh.
	 */
	public void llClearChatRecordClick() {
		setDialog(getResources().getString(R.string.txt_clear_chat_record));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait));
				SQLiteManager sqm = SQLiteManager.getInstance(getActivity());
				// A null where clause with no arguments deletes all ImMessageDao rows.
				sqm.delete(ImMessageDao.class, null, new String[0]);
				PopupManager pm = PopupManager.getInstance(getActivity());
				pm.delChatPopup();
				pm.notifyDataSetChanged();
				((BaseActivity) getActivity()).closeProgressDialog();
				MainService.toast(R.string.txt_clear_success);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Clears the same four directories countCacheFileSize measures (log, tmp, and the account's
	 * receive and plugin folders), plus custom popups and the WeCacheHelper cache, all inside the
	 * click handler before the progress dialog closes.
	 */
	public void llClearDataClick() {
		setDialog(getString(R.string.txt_clear_data));
		submit.setText(R.string.txt_confirm);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait));
				AppManager instance = AppManager.getInstance(getActivity());
				DirManager dm = DirManager.getInstance(getActivity());
				WeUtils.deleteDir(new File(dm.getPath("log")));
				WeUtils.deleteDir(new File(dm.getPath("tmp")));
				String jid = instance.getJid();
				WeUtils.deleteDir(new File(dm.getPath(jid, "receive")));
				String path = dm.getPath(instance.getJid(), "plugin");
				WeUtils.deleteDir(new File(path));
				// Only popups whose type equals the CustomPopup type are deleted; other popup
				// types stay.
				SQLiteManager.getInstance(getActivity()).delete(PopupDao.class, "type=?",
						new String[] { Popup.getType(CustomPopup.class) });
				// 清除缓存
				WeCacheHelper.getInstance(getActivity()).clear();
				// 更新通讯录
				ContentValues values = new ContentValues();
				// Resets the rostercache column to "0" on the account row addressed by the
				// logged-in jid appended to the account URI.
				values.put("rostercache", "0");

				Uri uriId = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, AppManager.getLoginSettings()
						.getJid());
				GlobalDB.getInstance(getActivity()).update(uriId, values, null, null, null);
				// The toast and label reset happen only if the fragment is still attached.
				if (isAdded()) {
					MainService.toast(R.string.txt_clear_success);
					((BaseActivity) getActivity()).closeProgressDialog();
					if (cachesize != null) {
						cachesize.setValue("0MB");
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Removes every row behind the portals URI; an empty selection with no arguments matches all
	 * rows.
	 */
	public void clearconfigClick() {
		setDialog(getString(R.string.txt_clear_setting));
		submit.setText(R.string.txt_confirm);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				globalDB = GlobalDB.getInstance(WeApp.get());
				globalDB.delete(AccountProvider.CONTENT_URI_PORTALS, "", new String[] {}, null);
				MainService.toast(R.string.txt_clear_success);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Deletes only the current account's plugin folder; the cache-size label is not recomputed
	 * afterwards.
	 */
	public void clearpluginClick() {
		setDialog(getString(R.string.txt_clear_plug));
		submit.setText(R.string.txt_confirm);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DirManager dm = DirManager.getInstance(getActivity());
				AppManager instance = AppManager.getInstance(getActivity());
				String path = dm.getPath(instance.getJid(), "plugin");
				WeUtils.deleteDir(new File(path));
				MainService.toast(R.string.txt_clear_success);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Passing null hides the notice text, so the dialog shows only the buttons, with submit
	 * relabelled as log out.
	 */
	private void closeApp() {
		setDialog(null);
		submit.setText(R.string.txt_login_out);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Records that the session is logged out, when it ended (formatted yyyy-MM-dd
				// HH:mm:ss) and the end type before restarting the app.
				SettingsManager.getInstance(getActivity()).setValue("KEY_ISLOGIN", false);
				SettingsManager.getInstance(getActivity()).setValue("key_end_time",
						simpleDateFormat.format(System.currentTimeMillis()));
				SettingsManager.getInstance(getActivity()).setValue("key_end_type", "01");
				WeUtils.restartApp(getActivity());
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private AlertDialog dialog;

	/**
	 * Each call inflates a new view and shows a new dialog, overwriting the dialog, submit and
	 * cancel fields; a null or empty message hides the notice text view.
	 */
	private void setDialog(String string) {
		View view = View.inflate(getActivity(), R.layout.layout_dialog_clear_chat_record, null);
		TextView txtNotice = (TextView) view.findViewById(R.id.txt_notice);
		if (WeUtils.isEmptyOrNull(string)) {
			txtNotice.setVisibility(View.GONE);
		}
		txtNotice.setText(string);
		submit = (Button) view.findViewById(R.id.submitClear);
		cancel = (Button) view.findViewById(R.id.cancelClearRecord);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// show() runs before setContentView, so the builder's empty dialog is displayed first and
		// its content is then replaced with the inflated view.
		dialog = builder.show();

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		// These attributes make the dialog span the full width, wrap its content height and sit at
		// the bottom edge, nearly opaque at 0.98 alpha.
		Window wind = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = wind.getAttributes();
		wind.setWindowAnimations(R.style.dialogAnim);
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.alpha = 0.98f;
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Unlike llClearChatRecordClick, this flow leaves popups alone and instead broadcasts
	 * ACTION_DEL_CHAT_RECORD after deleting all message rows.
	 */
	private void clearChatRecord(View view) {
		setDialog(getString(R.string.txt_clear_chat_record));
		submit.setText(getString(R.string.txt_confirm));
		cancel.setText(getString(R.string.txt_cancel));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SQLiteManager.getInstance(getActivity()).delete(ImMessageDao.class, null, new String[0]);
				getActivity().sendBroadcast(new Intent("com.telvanex.main.action.ACTION_DEL_CHAT_RECORD"));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Regenerates each id from its name and compares it with the clicked view's id; an id matching
	 * no branch is ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == Utils.generateId("setting_chat"))	//会话和通知
		{
			Intent intent = new Intent(getActivity(), NewMsgNoticeActivity.class);
			startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
		}
		else if(v.getId() == Utils.generateId("setting_secrets"))	//私密和应用锁
		{

		}
		else if(v.getId() == Utils.generateId("setting_clearcache"))	//清理缓存
		{
			llClearDataClick();
		}
		else if(v.getId() == Utils.generateId("setting_clearconfig"))	//清理设置
		{
			clearconfigClick();
		}
		else if(v.getId() == Utils.generateId("setting_clearplugin"))	//清理插件
		{
			clearpluginClick();
		}
		else if(v.getId() == Utils.generateId("setting_checkversion"))	//版本检测
		{
			llCheckUpdateClick();
		}
		else if(v.getId() == Utils.generateId("setting_logout"))	//退出
		{
			llLoginOutClick();
		}
		else if(v.getId() == Utils.generateId("setting_clear_chatrecord"))	//清空聊天记录
		{
			clearChatRecord(v);
		}
	}

	/**
	 * 计算缓存文件的大小
	 */
	public void countCacheFileSize() {
		AppManager instance = AppManager.getInstance(getActivity());
		DirManager dm = DirManager.getInstance(getActivity());
		// Sums the four cache directories recursively and updates the label only when the total is
		// above zero, so an empty cache keeps the layout's text. Any exception, such as the
		// NullPointerException getFileSize raises for a missing directory, is printed and leaves
		// the label unchanged.
		try {
			long size = 0L;
			size += getFileSize(new File(dm.getPath("log")));
			size += getFileSize(new File(dm.getPath("tmp")));
			size += getFileSize(new File(dm.getPath(instance.getJid(), "receive")));
			size += getFileSize(new File(dm.getPath(instance.getJid(), "plugin")));
			if (size > 0) {
				String cacheFileSize = FormetFileSize(size);
				if (cachesize != null) {
					cachesize.setValue(cacheFileSize);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得文件夹大小
	 */
	public long getFileSize(File f) throws Exception {
		// Recurses into subdirectories and adds file lengths; listFiles returns null for a path
		// that is not a readable directory, so flist.length then throws and the caller's catch
		// handles it.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	public String FormetFileSize(long fileS) {// 转换文件大小
		// Picks the largest power-of-1024 unit that keeps the value under 1024: 1536 bytes gives
		// 1536/1024 = 1.5, formatted with "#.00" as "1.50K"; 3145728 bytes gives "3.00M".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
