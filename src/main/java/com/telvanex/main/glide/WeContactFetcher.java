/*
 * Loads a contact's avatar as an InputStream for Glide. loadData first looks up the contact's bare
 * address in the local staff table. If a record is found, its big photo id becomes an "original"
 * image URL. Otherwise the staff card is POSTed for, saved locally, and its photo id is used the
 * same way. Both paths end in fetchStream, and cancel, called from another thread, cancels
 * whichever OkHttp calls exist by then.
 */
package com.telvanex.main.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.model.sns.StaffFull;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WeContactFetcher implements DataFetcher<InputStream> {
	/**
	 * Size codes for getURL; any value other than ORIGINAL or SMALL falls through to "middle".
	 */
	private static final int IMAGE_SIZE_MIDDLE = 0;
	private static final int IMAGE_SIZE_SMALL = 1;
	private static final int IMAGE_SIZE_ORIGINAL = 2;

	private final Context context;
	private final WeContact contact;
	private final Call.Factory client;

	private volatile boolean mIsCanceled;

	private InputStream mInputStream;

	private Call mFetchUrlCall;
	private Call mFetchStreamCall;

	WeContactFetcher(Context context, WeContact contact, Call.Factory client) {
		this.context = context;
		this.contact = contact;
		this.client = client;
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception {
		if (mIsCanceled) {
			return null;
		}

		InputStream result = null;
		SQLiteManager db = SQLiteManager.getInstance(context);
		// Queries the fafa_jid column with the contact's bare address; any result that is not a
		// StaffFull, null included, sends the load to the server branch.
		Object obj = db.querySingle(WeStaffDao.class, "fafa_jid=?", new String[] { contact.getBareAddr() });
		if (obj instanceof StaffFull) { // 数据库中获取头像
			StaffFull staff = (StaffFull) obj;
			if (!TextUtils.isEmpty(staff.getPhotoPathBig())) {
				String url = getURL(IMAGE_SIZE_ORIGINAL, staff.getPhotoPathBig());
				result = fetchStream(url);
			}
		} else { // 服务器查询头像
			String url = WeUtils.getAbsoluteUrl("/api/baseinfo/getstaffcard");
			JSONObject jsonObject = fetchStaff(url, contact.getBareAddr());
			if (jsonObject != null) {
				try {
					StaffFull staff = SnsUtil.converStaffFullObj(jsonObject.optJSONObject("staff_full"), false);
					if (staff != null && !TextUtils.isEmpty(staff.getPhotoPathBig())) {
						String _url = getURL(IMAGE_SIZE_ORIGINAL, staff.getPhotoPathBig());
						// The record is saved only when it has a photo id, so a server answer
						// without one is requested again on the next load.
						db.save(WeStaffDao.class, staff);
						result = fetchStream(_url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// kept so that cleanup() closes the stream
		mInputStream = result;
		return result;
	}

	@Override
	public void cleanup() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mInputStream = null;
			}
		}
	}

	@Override
	public String getId() {
		return contact.getBareAddr();
	}

	@Override
	public void cancel() {
		mIsCanceled = true;
		if (mFetchUrlCall != null) {
			mFetchUrlCall.cancel();
		}
		if (mFetchStreamCall != null) {
			mFetchStreamCall.cancel();
		}
	}

	/**
	 * Posts the JID as form field "staff" and parses the whole reply body as JSON; any failure,
	 * including a non-JSON body, returns null, which loadData treats as no avatar.
	 */
	private JSONObject fetchStaff(String url, String staffJID) {
		RequestBody formBody = new FormBody.Builder().add("staff", staffJID).build();
		Request request = new Request.Builder().url(url).post(formBody).build();
		mFetchUrlCall = client.newCall(request);

		JSONObject result = null;
		try {
			Response response = mFetchUrlCall.execute();
			String json = response.body().string();
			result = new JSONObject(json);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns the body's byte stream, which stays open until the caller closes it; a non-2xx
	 * response has its body closed and yields null, as does an exception.
	 */
	private InputStream fetchStream(String url) {
		Request request = new Request.Builder().url(url).get().build();
		mFetchStreamCall = client.newCall(request);
		InputStream is = null;
		try {
			Response response = mFetchStreamCall.execute();
			if (!response.isSuccessful()) {
				response.body().close();
				return null;
			}
			is = response.body().byteStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 根据fileId获取图片
	 * 
	 * @param imageSize
	 *            IMAGE_SIZE_ORIGINAL, IMAGE_SIZE_SMALL or IMAGE_SIZE_MIDDLE
	 * @param fileId
	 * @return the image url, or null if fileId is empty
	 */
	private String getURL(int imageSize, String fileId) {
		// Example: IMAGE_SIZE_SMALL with fileId "abc" builds "/getfile/image/small/abc" before
		// compSnsUrl and converUrl turn it into the final URL.
		String imageType = "";
		if (TextUtils.isEmpty(fileId)) {
			return null;
		}
		if (imageSize == IMAGE_SIZE_ORIGINAL) {
			imageType = "original";
		} else if (imageSize == IMAGE_SIZE_SMALL) {
			imageType = "small";
		} else {
			imageType = "middle";
		}

		return WeUtils.converUrl(WeUtils.compSnsUrl("/getfile/image/" + imageType + "/" + fileId));
	}
}
