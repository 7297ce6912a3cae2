/*
 * Shows a file's thumbnail, name, progress bar and failure label, and uploads the file. Callers
 * set url, params and a UploadViewCallBack, then call upload. RestClientHelper.upload reports
 * through an IHttpResponse: start shows the progress bar, success passes the JSON to parseResponse
 * to choose success or failure, and failure shows the fail label. The upload state lives only in
 * the visibility of the bar and the fail label, which isUploading and isFial read back.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.R;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;

import org.json.JSONObject;

public class UploadView extends FrameLayout {

	public static final String TAG = UploadView.class.getSimpleName();
	private Context mContext;
	private ProgressBar mProgressBar;
	private TextView mFail;
	private ImageView mImageView;
	private TextView name;
	private String url;
	private DsParam params;
	/**
	 * Stored for callers; upload sends only params and url.
	 */
	private String filePath;
	
	/**
	 * Last value given to the bar; it starts at 0.
	 */
	private int lastProgress;
	
	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that constructs the
	 * view; the result callbacks update views through it.
	 */
	private Handler handler = new Handler();

	public UploadView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_upload_file_view, this, true);
		mImageView = (ImageView) view.findViewById(R.id.upload_view);
		mProgressBar = (ProgressBar) view.findViewById(R.id.upload_prog);
		mFail = (TextView) view.findViewById(R.id.upload_fail);
		name = (TextView) view.findViewById(R.id.upload_name);
		// The bar stays hidden until an upload starts, so isUploading is false at first.
		mProgressBar.setVisibility(View.GONE);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DsParam getParams() {
		return params;
	}

	public void setParams(DsParam params) {
		this.params = params;
	}
	
	public void setName(String fileName){
		name.setVisibility(View.VISIBLE);
		name.setText(fileName);
	}

	public ImageView getImageView() {
		return mImageView;
	}
	
	public boolean isUploading(){
		return mProgressBar.getVisibility() == View.VISIBLE;
	}
	
	public boolean isFial(){
		return mFail.getVisibility() != View.GONE;
	}
	
	public void showProgressBar() {
		mFail.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.VISIBLE);
	}

	public void showFail() {
		mFail.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
	}
	
	public void showSuccess(){
		mFail.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
	}
	
	public void setProgress(int progress) {
		// A repeated value, such as a second call with 50, is skipped; a value outside 0..100,
		// such as 120, is ignored and the bar keeps its last value.
		if(lastProgress != progress){//防止重复刷界面
			if(progress >= 0 && progress <= 100){
				lastProgress = progress;
				mProgressBar.setProgress(progress);
			}
		}
	}

	private UploadViewCallBack onCallBack;
	
	public void setOnCallBack(UploadViewCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
	
	public void upload(){
		// A null or empty url fails at once, without sending a request.
		if(WeUtils.isEmptyOrNull(url)){
			showFail();
		}else{
			IHttpResponse response = new IHttpResponse() {

				@Override
				public void onHttpStart() {
					// Called directly, not through handler, so it runs on whatever thread the
					// client uses for this callback.
					showProgressBar();
				}

				@Override
				public void onHttpSuccess(JSONObject response) {
					LogHelper.d(TAG, "upload file response = " + (response == null ? "null" : response.toString()));
					
					// The callback alone decides success; the log line allows for a null response,
					// which is passed on unchanged.
					boolean r = onCallBack.parseResponse(response);
					
					if(r){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								showSuccess();
							}
						});
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								showFail();
							}
						});
					}
					
				}

				@Override
				public void onHttpFailure(JSONObject response) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							showFail();
						}
					});
				}

				@Override
				public void onHttpFinish() {
				}
			};
			RestClientHelper.upload(params, url, response);
		}
	}
	
	/**
	 * upload calls only parseResponse, which returns true when the server response means the file
	 * was accepted.
	 */
	public interface UploadViewCallBack{
		
		public void onProgress(int current, int total);
		
		public boolean parseResponse(JSONObject response);
		
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
}
