/*
 * Builds a share image with a 240-pixel QR code of the given text laid over a full-screen
 * background, saves it as a PNG under Constant.BackUpPath and offers it through the system share
 * chooser. originalShareImage drives the flow: updateData records the text and reports a change,
 * mergeBitmap and scaleBitmap compose the picture, and saveImg writes it, reading the static
 * fields file and mergeBitmap that originalShareImage sets first. The PNG is rebuilt only when it
 * is absent or when the text changed.
 */
package com.norderen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.downjoy.R;
import com.norderen.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareUtil {
    private static Bitmap mergeBitmap;
    /**
     * Output PNG, reassigned on each originalShareImage call before saveImg reads it.
     */
    private static File file;

    /**
     * Finds the MediaStore row whose DATA equals the file's path and appends its _ID to the
     * external images URI; with no row it inserts one for an existing file, and returns null for a
     * missing file.
     */
    public static Uri getImageContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        // The background is stretched to fill 720x1280; the 240x240 foreground at (240, 896) is
        // centred horizontally (240 + 240 + 240 = 720) and ends 144 pixels above the bottom.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(scaleBitmap(background, 720, 1280), 0, 0, null);
        foreground = scaleBitmap(foreground, 240, 240);
        canvas.drawBitmap(foreground, 240, 896, null);

        return bitmap;
    }

    public static void originalShareImage(Context context, String text) {
        Intent share_intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();//要分享的图片的list集合

        file = new File(Constant.BackUpPath, "shareQrInfo.png");
        // Runs before the file check, so the stored text always tracks the latest call.
        boolean isUpdateData = updateData(context, text);
        if (!file.exists() || isUpdateData) {
            Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.kkk_login_register_text_hint_size);
            mergeBitmap = mergeBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.kkk_login_register_text_jump_size), QrCodeUtil.createQRCodeWithLogo(text, 240,
                    bitmapIcon));
            // The PNG is written on a background thread; the intent below waits for the write, so
            // that it names a whole file.
            Thread save = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        saveImg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            save.start();
            try {
                save.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // From Android N on, a MediaStore content URI is shared; earlier versions pass a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUris.add(getImageContentUri(context, file));
        } else {
            imageUris.add(Uri.fromFile(file));
        }
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//发送图片
        share_intent.setType("image/*");//分享图片
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//将要分享的图片传过去
        context.startActivity(Intent.createChooser(share_intent, "Share"));
    }

    private static void saveImg() {
        FileOutputStream fOut = null;
        try {
            // append false makes a rebuilt image replace the old PNG.
            fOut = new FileOutputStream(file, false);
            mergeBitmap.compress(Bitmap.CompressFormat.PNG, 80, //压缩画质
                    fOut);
            fOut.close();
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    /**
     * Scales each axis on its own to exactly w by h, so aspect ratio is not kept: 1080x1080 to
     * 720x1280 gives scaleX 0.667 and scaleY 1.185.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (bitmap.getWidth() != w) {
            scaleX = w * 1.0f / bitmap.getWidth();
        }

        if (bitmap.getHeight() != h) {
            scaleY = h * 1.0f / bitmap.getHeight();
        }
        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY);      //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Commits the text under shareInfo and returns true only when it differs from the stored
     * value; repeating the same text returns false.
     */
    private static boolean updateData(final Context mContext, String url) {
        SharedPreferences share = mContext.getSharedPreferences("shareFile", Context.MODE_PRIVATE);
        String share_url = share.getString("shareInfo", "");
        if (!share_url.equals(url)) {
            SharedPreferences.Editor editor = share.edit();//获取编辑器
            editor.putString("shareInfo", url);
            editor.commit();//提交修改
            return true;
        }
        return false;
    }
}
