/*
 * Launches the system crop activity on an image Uri passed as data and has it write a PNG to a new
 * timestamped file under tmp. After the crop returns, callback re-encodes that PNG into a second
 * -trans.png file and uploads it through the activity's presenter. Callers set the public param
 * bundle before invoke to choose the output size; without it the crop is 120 by 120 at a 1:1
 * ratio. callback relies on the context, click, view and cutFileUri stored by the preceding
 * invoke.
 */
package com.telvanex.framework.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.mapp.Click;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cropper implements INative {
	private View view;
	private Click click;
	private Uri cutFileUri;
	private Context context;
	public Bundle param;

	public Uri getCutFileUri() {
		return cutFileUri;
	}

	@Override
	public void invoke(View v, Click click, Object data) {
		this.context = v.getContext();
		this.click = click;
		this.view = v;
		//此处作转换
		int width = 120;
		int height = 120;
		int x = 1;
		int y = 1;
		if (param != null) {
			String convertwidth = param.getString("convertwidth");
			String convertheight = param.getString("convertheight");
			// With 1 as the fallback, an absent or unparsable value leaves x at 1, which the next
			// lines map to a 120-pixel output. convertwidth "200" gives x 200 and outputX 200.
			x = Utils.tryParse(convertwidth, 1);
			y = Utils.tryParse(convertheight, 1);
			width = x == 1 ? 120 : x;
			height = y == 1 ? 120 : y;
		}

		String tName = DirManager.getInstance(context).getPath(
				"tmp")
				+ "/" + System.currentTimeMillis() + ".png";
		cutFileUri = Uri.parse("file://" + tName);
		Intent intent = new Intent("com.android.camera.action.CROP");
		// data must be the source image Uri; Camera passes its captured file Uri here.
		intent.setDataAndType((Uri)data, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", x > 1 ? x+1 : x);
		intent.putExtra("aspectY", y);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);

		intent.putExtra("scale", true);
		intent.putExtra("circleCrop", false);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutFileUri);
		intent.putExtra("return-data", false);// 因为直接是出图片了返回就不需要了
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		((Activity) context).startActivityForResult(intent,
				61441);
	}

	public Click getClick() {
		return click;
	}

	public View getView() {
		return view;
	}

	@Override
	public void callback() {
		String tPath = DirManager.getInstance(context).getPath(
				"tmp")
				+ "/" + System.currentTimeMillis() + "-trans.png";
		File to = new File(tPath);
		// If the cropped file can't be decoded, bitmap is null and compress throws. The catch
		// below prints the error and nothing is uploaded.
		Bitmap bitmap = BitmapFactory.decodeFile(cutFileUri.getPath());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(to);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			Uri outPutUri = Uri.parse("file://" + tPath);
			BaseActivity m = (BaseActivity) context;
			m.getPresenter().upload(outPutUri, click, view);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void callback(Object data) {

	}

}
