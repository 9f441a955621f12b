/*
 * Lets a web page pick an image from the gallery or camera, or crop one, then saves it as a JPEG
 * under savePath and reports the path back. jsmethod_select shows a slide-up dialog whose buttons
 * launch the gallery or camera for a result. onActivityResult sends picks to startPhoto(Uri),
 * captures to startPhoto(Intent) and crops to getImageToView, and each of these ends in callback.
 * Calls share moduleContext and IMAGE_FILE_NAME, so the name chosen by the last select is both
 * where a pick is saved and what jsmethod_crop uses when it gets no imgPath.
 */
package com.lorlezo.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.fenrator.izhanye0011.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class imageSelect extends UZModule {
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Renamed on every select; jsmethod_crop falls back to it when imgPath is empty.
	 */
	private String IMAGE_FILE_NAME = "";
	/**
	 * Joined to app_tmp_path to name the file that onActivityResult and startPhoto(Uri) delete.
	 */
	private String TMP_IMAGE_FILE_NAME = "";
	private String savePath = "/sdcard/";
	/**
	 * Overwritten by each JS call, so callback always replies to the most recent caller.
	 */
	private UZModuleContext moduleContext;

	public imageSelect(UZWebView webView) {
		super(webView);
	}

	/**
	 * Inflated once and reused; listeners and the slide-in animation are attached only on that
	 * first inflation.
	 */
	private View mShowView;

	@UzJavascriptMethod
	public void jsmethod_select(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		selectShow(0);
	}
	@UzJavascriptMethod
	public void jsmethod_crop(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		// An empty value means crop the file saved by the last select.
		String imgPath = moduleContext.optString("imgPath");
		if (imgPath.equals("")) {
			imgPath = savePath + IMAGE_FILE_NAME;
		}
		startPhotoZoom(Uri.fromFile(new File(imgPath)));
	}

	private void selectShow(int y) {
		// The name is "IS", then the 14-digit stamp from getTempName, then ".png".
		IMAGE_FILE_NAME = "IS" + this.getTempName() + ".png";
		float density = mContext.getResources().getDisplayMetrics().density;
		int dWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int dH = mContext.getResources().getDisplayMetrics().heightPixels;// 屏幕的高度
		// Halves the pixel height, divides by density and adds 60; with a 1920 px screen at
		// density 3 that gives 960 / 3 + 60 = 380, used as the top margin in pixels.
		int topMargin = (int) ((dH / 2) / density) + 60;// 上外边界
		Log.i("", "tag sss=sss|=" + topMargin + "==dH=" + dH);
		TextView tv_cancel;
		if (mShowView == null) {
			mShowView = LayoutInflater.from(mContext).inflate(R.layout.mo_imageselect_select_dialog, null);
			tv_cancel = mShowView.findViewById(R.id.tv_cancel);
			TextView  tv_photograph = mShowView.findViewById(R.id.tv_photograph);
			TextView  tv_from_local = mShowView.findViewById(R.id.tv_from_local);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeView();
				}
			});
			tv_from_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeView();
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 开启Pictures画面Type设定为image
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT); // 使用Intent.ACTION_GET_CONTENT这个Action
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); // 取得相册里的图片
				}
			});
			tv_photograph.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeView();
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);
				}
			});
			// Slides the view up from one full parent height below its place to its place, over
			// 300 ms.
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(300);
			mShowView.setAnimation(anim);
		}
		// The dialog spans the screen width and starts topMargin pixels down.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = topMargin;
		this.insertViewToCurWindow(mShowView, params);
	}

	private void removeView() {
		if (mShowView != null) {
			this.removeViewFromCurWindow(mShowView);
		}
	}

	private void selectShow() {
		IMAGE_FILE_NAME = "IS" + this.getTempName() + ".png";
		LayoutInflater mflater = LayoutInflater.from(mContext);
		View mView = null;
		try {
			mView = mflater.inflate(R.layout.activity_media_player,
					null);
		} catch (Exception e) {

		}
		TextView tv_cancel = mView.findViewById(R.style.jpush_DialogStyle);
		TextView  tv_photograph = mView.findViewById(R.style.iFullScreenDialog);
		TextView  tv_from_local = mView.findViewById(R.style.iDialogStyle);

		Display display = mContext.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		tv_from_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 开启Pictures画面Type设定为image
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT); // 使用Intent.ACTION_GET_CONTENT这个Action
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); // 取得相册里的图片
			}
		});

		tv_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentFromCapture,
						CAMERA_REQUEST_CODE);
			}
		});
	}

	/**
	 * Takes the time pattern and strips the colons, leaving 14 digits; two calls within the same
	 * second return the same name.
	 */
	public String getTempName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate).replace(":", "");
	}

	public static boolean hasSdcard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as available; any other state returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop sends no callback.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					// A gallery pick comes back as a content or file Uri in data.getData().
					startPhoto(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					// A camera capture is read from the result extras, where startPhoto(Intent)
					// expects the bitmap under "data".
					startPhoto(data);
					break;
				case RESULT_REQUEST_CODE:
					if (data != null) {
						// The temp file is removed before the cropped bitmap is saved.
						File file = new File(
								mContext.getString(R.string.app_tmp_path), TMP_IMAGE_FILE_NAME);
						if (file.exists()) {
							file.delete();
						}
						getImageToView(data);
					} else {
						callback(false, "", 2, "图片剪裁失败");
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 1:1, 100 by 100 crop; with return-data true the bitmap
	 * comes back in the "data" extra that getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// The "min_" prefix and a fresh stamp keep the crop from overwriting the selected image.
		String mapSavePath = savePath + "min_" + this.getTempName() + ".png";
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (saveBitmap(photo, mapSavePath)) {
				callback(true, mapSavePath, 0, "");
			} else {
				callback(false, "", 2, "图片剪裁失败");
			}
		} else {
			callback(false, "", 2, "图片剪裁失败");
		}
	}

	private void startPhoto(Intent data) {
		Bundle extras = data.getExtras();
		String mapSavePath = savePath + IMAGE_FILE_NAME;
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (saveBitmap(photo, mapSavePath)) {
				callback(true, mapSavePath, 0, "");
			} else {
				callback(false, "", 3, "图片获取失败");
			}
		} else {
			callback(false, "", 3, "图片获取失败");
		}
	}

	private void startPhoto(Uri uri) {
		String mapSavePath = savePath + IMAGE_FILE_NAME;
		Bitmap photo = null;
		if (!uri.toString().equals("")) {
			if (uri.getPath().contains("file:///")) {
				photo = BitmapFactory.decodeFile(uri.getPath());
			} else {
				ContentResolver resolver = mContext.getContentResolver();
				try {
					photo = MediaStore.Images.Media.getBitmap(resolver, uri);
				} catch (IOException e) {

				}
			}
			// A failed read leaves photo null, and saveBitmap then reports the failure.
			boolean saved = saveBitmap(photo, mapSavePath);
			// The temp file is deleted before the outcome is reported, whether or not the save
			// worked.
			delFile(mContext.getString(R.string.app_tmp_path) + TMP_IMAGE_FILE_NAME);
			if (saved) {
				callback(true, mapSavePath, 0, "");
			} else {
				callback(false, "", 3, "图片获取失败");
			}
		} else {
			callback(false, "", 3, "图片获取失败");
		}
	}



	/**
	 * Every outcome, success included, goes out through moduleContext.error: status and image in
	 * the first object, code and msg in the second (0 on success, 2 for crop failures, 3 for pick
	 * or capture failures).
	 */
	private void callback(Boolean status, String image, int code, String msg) {
		JSONObject result = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			result.put("status", status);
			result.put("image", image);
			err.put("code", code);
			err.put("msg", msg);
			moduleContext.error(result, err, false);
		} catch (Exception e) {

		}
	}

	/** 删除文件 */
	public static void delFile(String Path) {
		// A missing file is left alone, and a failed delete is not reported.
		File file = new File(Path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void toastMsg(String msg, Context cContext) {
		Toast toast = Toast.makeText(cContext, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Always writes JPEG at quality 100, whatever extension savePath has. Returns false when the
	 * bitmap is null or the file can't be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String savePath) {
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(savePath))) {
			// compress reports failure as false, which is returned as is; a null bitmap throws and
			// lands in the catch.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			return saved;
		} catch (Exception e) {
			return false;
		}
	}

}
