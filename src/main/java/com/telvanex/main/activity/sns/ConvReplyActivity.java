/*
 * Composes a reply to a conversation and posts it together with the text, an optional mention
 * target and any uploaded attachments. Picker screens are started with startActivityForResult and
 * their results come back through onActivityResult. Pictures pass through a preview screen and are
 * copied to the "tmp" directory before uploadFile runs, while other files go straight to
 * uploadFile. Each upload keeps an Attach in attachs and an UploadView (tagged with that Attach)
 * in replyAttach, and the two are matched by file name. A successful upload stores the server file
 * id on the Attach, and sending joins those ids into a comma-separated list.
 */
package com.telvanex.main.activity.sns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.R;
import com.telvanex.main.activity.FileSelectorActivity;
import com.telvanex.main.activity.PreviewPicActivity;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.dialog.sns.DialogAttach;
import com.telvanex.main.fragment.PreviewPicFragment;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.main.widget.UploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ConvReplyActivity extends ConvReplyBaseActivity {

	/**
	 * Filled from the intent in findControl and may be null when the extra is missing; the send
	 * step turns null into an empty string.
	 */
	private String reply_to = "";
	private String reply_name = "";
	private SnsManager sm;
	/**
	 * Each picker gets its own request code so onActivityResult can tell which screen is
	 * answering.
	 */
	private static final int REQUEST_CODE_AT = 100;
	private static final int REQUEST_CODE_SELECT_FILE = 101;
	private static final int REQUEST_CODE_EXTERNAL = 102;
	private static final int REQUEST_CODE_CAMERA = 103;
	private static final int REQUEST_CODE_PREVIEW = 104;

	/**
	 * One entry per started upload, with file names kept unique by checkUploading; the attach id
	 * stays null until the server accepts the file, and only entries with an id are sent.
	 */
	private List<Attach> attachs; // 选中的文件

	@Override
	protected void findControl() {
		super.findControl();
		reply_to = getIntent().getStringExtra("reply_to");
		reply_name = getIntent().getStringExtra("reply_to_name");
		// Created here so the list exists before any picker result can reach uploadFile.
		attachs = new ArrayList<Attach>();
	}

	@Override
	protected void setData() {
		super.setData();
		sm = SnsManager.getInstance(this.getApplicationContext());
		copyTool.setVisibility(View.GONE);
		replyTool.setVisibility(View.VISIBLE);
		replyAttach.setVisibility(View.VISIBLE);
		// 控制表情的显示隐藏
		replyFaceBut.setTag((Boolean) false);
		replyCopyBack.setOnClickListener(this);
		replyAtBut.setOnClickListener(this);
		replyFaceBut.setOnClickListener(this);
		replyCameraBut.setOnClickListener(this);
		replyFileBut.setOnClickListener(this);
		replyInputBut.setOnClickListener(this);
		replySenBut.setOnClickListener(this);
		// Touching the text field closes an open emoticon panel and swaps the face and keyboard
		// buttons back; returning false lets the text field still handle the touch normally.
		replyCopyContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
					replyFaceBut.setTag((Boolean) false);
					replyInputBut.setVisibility(View.GONE);
					replyFaceBut.setVisibility(View.VISIBLE);
					emoView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		replyCopyType.setText(getString(R.string.lbl_reply));
	}

	private void setAttch() {
		int size = attachs.size();
		if (size > 0) {
			replyAttach.setVisibility(View.VISIBLE);
		} else {
			replyAttach.setVisibility(View.GONE);
		}
	}

	protected void btnReplyCopyAtBut() {
		// Hides the keyboard before opening the mention search; the chosen text is appended in
		// onActivityResult.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
		}
		Intent intent = new Intent(this, AtSearchActivity.class);
		startActivityForResult(intent, REQUEST_CODE_AT);
	}

	protected void btnReplyCopySendBut() {
		String content = replyCopyContent.getText().toString();
		// Blank text is rejected before any request is made, so attachments cannot be sent alone.
		if (WeUtils.isEmptyOrNull(content)) {
			MainService.toast(getString(R.string.txt_reply_content_not_null));
		} else {
			String conv_id = conv.getConvId();
			String reply_to = this.reply_to == null ? "" : this.reply_to;
			String reply_to_name = reply_name == null ? "" : reply_name;
			// Disabling the button stops duplicate posts while the request runs; both success and
			// failure turn it back on.
			replySenBut.setEnabled(false);
			showProgressDialog(getString(R.string.txt_data_upload));
			IHttpResponse response = new IHttpResponse() {
				@Override
				public void onHttpStart() {
				}

				@Override
				public void onHttpSuccess(JSONObject response) {
					// On success the input is cleared, RESULT_OK with "res" = 1 is returned to the
					// caller, and the screen closes.
					initView();
					replySenBut.setEnabled(true);
					closeProgressDialog();
					MainService.toast(getString(R.string.txt_reply_conv_suc));
					setResult(RESULT_OK, new Intent().putExtra("res", 1));
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
					}
					ConvReplyActivity.this.finish();
				}

				@Override
				public void onHttpFailure(JSONObject response) {
					replySenBut.setEnabled(true);
					MainService.toast(getString(R.string.txt_reply_conv_los));
				}

				@Override
				public void onHttpFinish() {
					// Closes the progress dialog for every outcome, including failure, which does
					// not close it itself.
					closeProgressDialog();
				}
			};

			// Skips attachments whose upload has not finished or failed. Example: ids "a" and "b"
			// build "a,b,", and the trailing comma is then removed to give "a,b".
			StringBuffer att = new StringBuffer();
			for (Attach attach : attachs) {
				if (attach.getAttachId() != null) {
					att.append(attach.getAttachId()).append(",");
				}
			}

			// The trim runs only when at least one id was appended; on an empty buffer delete(-1,
			// 0) would throw.
			if (!WeUtils.isEmptyOrNull(att.toString())) {
				att.delete(att.length() - 1, att.length());
			}
			RestClientHelper.post(new DsParam.Factory()//
					.add("conv_id", conv_id)//
					.add("replayvalue", content)//
					.add("reply_to", reply_to)//
					.add("reply_to_name", reply_to_name)//
					.add("attachs", att.toString())//
					.create(), "/interface/convinfo/replyconv", response);
		}
	}

	// 文件发送
	private void btnFileClick() {
		inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
		Intent i = new Intent(this, FileSelectorActivity.class);
		// Asks the selector for multiple selection starting at external storage, and passes a
		// pattern that matches common image extensions as "NoPattern".
		i.putExtra("Single", false);
		i.putExtra("Path", Environment.getExternalStorageDirectory().getPath());
		i.putExtra("Type", "File");
		i.putExtra("NoPattern", "\\.(bmp|gif|jpeg|jpg|png)$");
		// If no activity can handle the intent, a toast is shown instead of crashing.
		try {
			startActivityForResult(i, REQUEST_CODE_SELECT_FILE);
		} catch (Exception e) {
			MainService.toast(getString(R.string.txt_install_file_app));
		}
	}

	/**
	 * Set when the camera option is chosen, read when the camera returns, and deleted after the
	 * preview upload or on cancel.
	 */
	private File tmpPhoteFile;

	private void btnCarmeraClick() {
		inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
		// Item 0 opens the gallery and item 1 opens the camera.
		CharSequence[] picItems = { getString(R.string.txt_local_pic), getString(R.string.txt_camera) };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.txt_pic_type)).setItems(picItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int picItem) {
				if (picItem == 0) {
					Intent getImage = new Intent(Intent.ACTION_PICK);
					getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
					startActivityForResult(getImage, REQUEST_CODE_EXTERNAL);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to this file in the "tmp" directory through EXTRA_OUTPUT,
					// and onActivityResult reads the photo back from it.
					String fileName = WeUtils.getStringSends() + ".jpg";
					String pathRoot = DirManager.getInstance(getApplicationContext()).getPath("tmp");
					tmpPhoteFile = new File(pathRoot, fileName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhoteFile));
					try {
						startActivityForResult(intent, REQUEST_CODE_CAMERA);
					} catch (Exception e) {
						MainService.toast(R.string.txt_camera_error);
					}
				}
			}
		}).create();
		dlg.show();
	}

	public final void btnEmoClick() {
		// A false tag opens the panel and a true tag only resets the tag; either way the face
		// button is hidden and the keyboard button shown.
		boolean isDown = (Boolean) replyFaceBut.getTag();
		if (isDown == false) {
			// The stub is inflated and wired only on first use; after that the panel is just made
			// visible again.
			if (emoView == null) {
				emoView = snsStub.inflate();
				emoView.setVisibility(View.VISIBLE);
				dragSpace = (DragableSpace) findViewById(R.id.space);
				dragSpace.setOnScreenChanged(new DragableSpace.ScreenChanged() {

					@Override
					public void onChanged(int curScreen, int nextScreen) {
						if (curScreen != nextScreen) {
							setImageViewFocus(nextScreen);
						}
					}
				});
				// Three swipeable pages, each backed by its own image-id array.
				mGridViews[0] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview1);
				mGridViews[1] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview2);
				mGridViews[2] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview3);
				emoPage1 = (ImageView) findViewById(R.id.emoPage1);
				emoPage2 = (ImageView) findViewById(R.id.emoPage2);
				emoPage3 = (ImageView) findViewById(R.id.emoPage3);
				msgStrings = EmotesUtils.send_sns_strings;
				mGridViews[0].setAdapter(new EmoListAdapter(this, EmotesUtils.imgId1));
				mGridViews[1].setAdapter(new EmoListAdapter(this, EmotesUtils.imgId2));
				mGridViews[2].setAdapter(new EmoListAdapter(this, EmotesUtils.imgId3));
				mKeyEventDel = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions 0–19 insert an emoticon; any higher position acts as
						// backspace.
						if (position < 20) {
							int[] imgId = null;
							if (dragSpace.getCurrentScreen() == 1) {
								imgId = EmotesUtils.imgId2;
							} else if (dragSpace.getCurrentScreen() == 2) {
								imgId = EmotesUtils.imgId3;
							} else {
								imgId = EmotesUtils.imgId1;
							}
							// The string index is page × 20 + position. Example: page 1, position
							// 5 gives msgStrings[25] and EmotesUtils.imgId2[5].
							setFace(replyCopyContent, msgStrings[dragSpace.getCurrentScreen() * 20 + position], imgId[position]);
						} else {
							// Sends a backspace key-down to the text field, deleting one character
							// or emoticon span.
							replyCopyContent.dispatchKeyEvent(mKeyEventDel);
						}
					}
				};
				mGridViews[0].setOnItemClickListener(mItemClickListener);
				mGridViews[1].setOnItemClickListener(mItemClickListener);
				mGridViews[2].setOnItemClickListener(mItemClickListener);
			} else {
				if (emoView != null && emoView.getVisibility() == View.GONE) {
					emoView.setVisibility(View.VISIBLE);
				}
			}
			// The keyboard is hidden while the panel is shown so the two do not overlap.
			if (inputMethodManager.isActive(replyCopyContent)) {
				inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
			}
			replyFaceBut.setTag((Boolean) true);
		} else {
			replyFaceBut.setTag((Boolean) false);
		}
		replyFaceBut.setVisibility(View.GONE);
		replyInputBut.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses btnEmoClick: it closes the panel, swaps the buttons, and toggles the soft keyboard.
	 */
	protected void onCilickInput() {
		replyFaceBut.setTag((Boolean) false);
		replyInputBut.setVisibility(View.GONE);
		replyFaceBut.setVisibility(View.VISIBLE);
		emoView.setVisibility(View.GONE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void initView() {
		replyCopyContent.setText("");
		replyCopyContent.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are processed; a cancel just deletes any temporary camera file.
		if (resultCode == RESULT_OK) {
			// @返回
			if (REQUEST_CODE_AT == requestCode) {
				// AtSearchActivity returns the mention text under "result", and it is appended at
				// the end of the input.
				String res = data.getStringExtra("result");
				replyCopyContent.append(res);
			}

			// 拍照返回
			if (requestCode == REQUEST_CODE_CAMERA) {
				// Camera and gallery results both go to the preview screen with TYPE 1; the
				// confirmed path returns under REQUEST_CODE_PREVIEW.
				String filepath = tmpPhoteFile.getPath();
				Intent intent = new Intent(this, PreviewPicActivity.class);
				intent.putExtra(PreviewPicFragment.PATH, filepath);
				intent.putExtra(PreviewPicFragment.TYPE, 1);
				startActivityForResult(intent, REQUEST_CODE_PREVIEW);
			}
			// 文件返回
			if (requestCode == REQUEST_CODE_SELECT_FILE) {
				// Files of 20 MB or more are skipped with a toast. Because of integer division,
				// 20,971,519 bytes gives 19 and passes, while 20,971,520 bytes gives 20 and is
				// skipped.
				ArrayList<String> listFile = data.getStringArrayListExtra("Result");
				for (String filepath : listFile) {
					File file = new File(filepath);
					if (file.length() / (1024 * 1024) >= 20) {
						MainService.toast(getString(R.string.txt_file_size_permission, file.getName()));
						continue;
					}

					uploadFile(filepath);
				}
			}
			// 相册返回
			if (requestCode == REQUEST_CODE_EXTERNAL) {
				String filepath = WeUtils.getMediaStoreImages(data, getApplicationContext());
				Intent intent = new Intent(this, PreviewPicActivity.class);
				intent.putExtra(PreviewPicFragment.PATH, filepath);
				intent.putExtra(PreviewPicFragment.TYPE, 1);
				startActivityForResult(intent, REQUEST_CODE_PREVIEW);
			}
			// 预览返回
			if (requestCode == REQUEST_CODE_PREVIEW) {
				// The previewed image is copied under a new name in "tmp" and the copy is
				// uploaded. The source is deleted only if it lies under the "sns" directory, and
				// the camera temp file is removed afterwards.
				String filepath = data.getStringExtra("path");
				String fileName = WeUtils.getStringSends() + ".jpg";
				String pathRoot = DirManager.getInstance(this).getPath("tmp");
				File newFile = new File(pathRoot, fileName);
				Utils.copyFile(filepath, newFile.getAbsolutePath());
				String pathSns = DirManager.getInstance(this).getPath("sns");
				if (filepath.startsWith(pathSns)) {
					new File(filepath).delete();
				}
				uploadFile(newFile.getPath());
				if (tmpPhoteFile != null) {
					tmpPhoteFile.delete();
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (tmpPhoteFile != null) {
				tmpPhoteFile.delete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes each toolbar button by view id.
		switch (v.getId()) {
		case R.id.repy_FaceBut:
			btnEmoClick();
			break;
		case R.id.repy_InputBut:
			onCilickInput();
			break;
		case R.id.repy_CameraBut:
			btnCarmeraClick();
			break;
		case R.id.repy_FileBut:
			btnFileClick();
			break;
		case R.id.repy_AtBut:
			btnReplyCopyAtBut();
			break;
		case R.id.reply_SendBut:
			btnReplyCopySendBut();
			break;
		case R.id.sns_reply_copy_back:
			btnReplyCopyBack();
			break;
		}
	}

	private void uploadFile(String filepath) {
		try {
			String baseFilePath = DirManager.getInstance(this).getPath("sns");
			final File file = new File(filepath);
			final String filename = file.getName();
			// A second file with the same name is refused, because attachs and the attachment
			// views are matched only by file name.
			if (this.checkUploading(filename)) {
				MainService.toast(getString(R.string.txt_repeat_file, filename));
			} else {
				// Keeps only the text after the last dot. Example: ".jpg" becomes "jpg", and so
				// does "jpg", because lastIndexOf returns -1 and -1 + 1 = 0.
				String ext = WeUtils.getFileExt(filename);
				if (ext == null) {
					ext = "";
				} else {
					ext = ext.substring(ext.lastIndexOf(".") + 1);
				}
				Attach attach = new Attach();
				attach.setFileName(filename);
				attach.setFileExt(ext);
				// MimeType 1 is handled as a picture and is resized with WeUtils.resizePic before
				// the upload parameters are built.
				if (MimeType.getMimeType(ext) == 1) { // 是图片
					WeUtils.resizePic(this, filepath);
				}
				// The factory is given the file itself, and the circle comes from SnsManager.
				DsParam param = new DsParam.Factory(file)//
						.add("filename", filename)//
						.add("userfile", filename)//
						.add("circle_id", sm.getCircleId())//
						.add("group_id", "ALL")//
						.create();
				UploadView view = new UploadView(getApplicationContext());
				view.setUrl("/interface/fileupload");
				view.setParams(param);
				view.setTag(attach);
				view.setFilePath(filepath);
				// Non-picture attachments show their file name; pictures show only the thumbnail
				// set below.
				if (MimeType.getMimeType(ext) != 1) {
					view.setName(filename);
				}
				// The entry is added before the upload finishes, so its id is null and send skips
				// it until parseResponse sets the id.
				attachs.add(attach);
				SnsUtil.setAttachImageView(this.getApplicationContext(), view.getImageView(), filepath, ext);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final UploadView upv = (UploadView) v;
						// Taps are ignored while uploading; the dialog is told whether the upload
						// succeeded and the file's path.
						if (!upv.isUploading())// 没有上传中的才提示
						{
							DialogAttach buil = new DialogAttach(ConvReplyActivity.this, !upv.isFial(), upv.getFilePath());
							buil.setOnAttachDialogListener(new DialogAttach.AttachDialogListener() {
								@Override
								public void onPreviewPic(String filePath) {

								}

								@Override
								public void onTryUpload() {
									upv.upload();
								}

								@Override
								public void onAttachRemoveOk() {
									// Removes the tapped view and the first list entry with the
									// same file name, keeping attachs in step with replyAttach.
									if (replyAttach != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												replyAttach.removeView(v);
												Object tag = v.getTag();
												if (tag instanceof Attach) {
													Iterator<Attach> attachIterator = attachs.iterator();
													while (attachIterator.hasNext()) {
														Attach next = attachIterator.next();
														if (next.getFileName().equals(((Attach) tag).getFileName())) {
															attachs.remove(next);
															break;
														}
													}
												}
											}
										});
									}
								}

								@Override
								public void onAttachRemoveAllOk() {
									if (replyAttach != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Clears both the views and the list so that neither
												// keeps stale attachments.
												replyAttach.removeAllViews();
												attachs.clear();
											}
										});
									}
								}
							});
							buil.create().show();
						}
					}
				});

				final String fileExt = ext;

				view.setOnCallBack(new UploadView.UploadViewCallBack() {
					@Override
					public boolean parseResponse(JSONObject response) {
						try {
							// returncode 0 means success; any other value, or a missing one
							// (defaulting to -1), returns false.
							if (response.optInt("returncode", -1) == 0) {
								String id = response.optString("file_id");
								// Finds the view whose Attach has this file name and stores the
								// server id on it.
								int count = replyAttach.getChildCount();
								for (int i = 0; i < count; i++) {
									Object tag = replyAttach.getChildAt(i).getTag();
									if (tag instanceof Attach) {
										Attach attach = (Attach) tag;
										if (filename.equals(attach.getFileName())) {
											attach.setAttachId(id);
											break;
										}
									}
								}

								// Pictures: the full file is copied to UILHelper slot 2 before
								// resizing to 80dip, the smaller result is copied to slot 1, and
								// the local file is deleted. Other files are copied to a path
								// built from the "sns" directory, the id and the extension.
								if (MimeType.getMimeType(fileExt) == 1) {
									File fileSmall = UILHelper.getFile(1, id);
									File fileOrg = UILHelper.getFile(2, id);
									Utils.copyFile(file.getAbsolutePath(), fileOrg.getAbsolutePath());
									WeUtils.resizePic_80dip(ConvReplyActivity.this, filepath);
									Utils.copyFile(file.getAbsolutePath(), fileSmall.getAbsolutePath());
									file.delete();
								} else {
									String filePath = baseFilePath + id + fileExt;
									Utils.copyFile(file.getAbsolutePath(), filePath);
								}
								return true;
							}
						} catch (Exception ex) {
						}
						return false;
					}

					@Override
					public void onProgress(int bytesWritten, int bytesTotal) {
					}
				});
				// Upload starts first, then the view is added to the attachment strip.
				view.upload();
				replyAttach.addView(view);
				// Scrolls to the bottom so the newly added attachment is visible.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		} catch (Exception e) {
			// Any failure while setting up the upload is reported as a missing file.
			MainService.toast(getString(R.string.txt_no_find_file));
		}
	}

	/**
	 * Linear scan of attachs that reports whether a file with this exact name is already present.
	 */
	private boolean checkUploading(String fileName) {
		boolean res = false;
		Iterator<Attach> attachIterator = attachs.iterator();
		while (attachIterator.hasNext()) {
			Attach next = attachIterator.next();
			if (next.getFileName().equals(fileName)) {
				res = true;
				break;
			}
		}
		return res;
	}
}
