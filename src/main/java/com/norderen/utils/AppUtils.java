package com.norderen.utils;

import android.content.Context;

import com.dornebex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /** isFileExistCfg 的类型：1 为包内 assets 文件，其余为文件系统中的文件 */
    public static final int TYPE_ASSET = 1;

    /** 建立文件及其所在目录 */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static String readFile(File file) {
        try {
            return Utils.readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 不是 JSON 对象时返回 null */
    public static JSONObject getJsonByStr(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** 没有该数组时返回空数组 */
    public static JSONArray getJsonArrayData(String key, JSONObject jsonObject) {
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** 读取文本：以 "/" 开头为文件路径，否则为 assets 中的路径（如 game/manifest.json） */
    public static String readString(Context context, String path) {
        try {
            if (path.startsWith("/")) {
                return Utils.readStream(new FileInputStream(path));
            }
            return Utils.readStream(context.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isFileExistCfg(Context context, String path, int type) {
        if (type == TYPE_ASSET) {
            try {
                context.getAssets().open(path).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(path).isFile();
    }

    public static void copyFile(String from, String to) {
        try {
            createFile(to);
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
