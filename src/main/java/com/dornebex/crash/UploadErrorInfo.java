/*
 * Uploads crash logs that earlier runs left in a fixed folder under the app's internal files
 * directory, then deletes them. uploadErrorInfo sets the shared logRoot, fills the shared lstFile
 * list with getFiles, and reads each file with readLogFile. It takes the error type from the file
 * name and passes text and type to sendErrorMsg. sendErrorMsg packs device and SDK fields with the
 * log into one Base64 parameter and posts it asynchronously. Its callback calls deleteFiles on
 * logRoot, so logRoot must be set before any upload is sent.
 */
package com.dornebex.crash;

import android.content.Context;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadErrorInfo {

    //log文件所在路径
    private static String logRoot;
    //log文件夹下日志文件列表
    private static List<String> lstFile = new ArrayList<>();


    /**
     * 删除log文件夹下所有文件
     */
    private static void deleteFiles(String rootPath,
                             String deleteAd) {
        // Removes each plain file directly inside rootPath; subfolders and their contents stay.
        File file = new File(rootPath);
        File[] files = file.listFiles();
        for (int j = 0; j < files.length; j++) {
            File file1 = files[j];


            if (file1.isFile()) {
                file1.delete();
            }
        }
    }
    /**
     * 遍历指定目录下和相同扩展名的文件列表
     * rootPath是文件路径
     * ex是要查找的文件扩展名
     */
    private static void getFiles(String RootPath, String ex) {
        // 得到该路径文件夹下所有的文件
        File fileTree = new File(RootPath);
        File[] files = fileTree.listFiles();
        // listFiles gives null when the path is not a readable directory, for example before any
        // log was written; lstFile is then left as it was.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.isFile()) {
                String path = file.getPath();
                // Compares the last ex.length() characters of the full path, so ".../a_1_2.log"
                // ends in "log" and is taken.
                String sub = path.substring(path.length() - ex.length());
                if (sub.equals(ex)) {
                    // Appends to the shared static list, so the caller has to clear it first, as
                    // uploadErrorInfo does.
                    lstFile.add(file.getPath());
                }
            }
        }
    }
    /**
     * 读取错误信息文件
     * @return 错误信息字符串
     */
    private static String readLogFile(String path){
        File file=new File(path);
        String result="";
        try {
            InputStream is=new FileInputStream(file);
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            String lineTxt = null;
            while ((lineTxt = br.readLine()) != null) {
                // Lines are joined with no separator, so the sent text loses its line breaks; if
                // opening or reading fails, whatever was read so far is returned, or "" for a
                // missing file.
                result +=lineTxt;
            }
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 上传用户日志信息
     * @param userLogExceptionInfo  错误日志详细描述
     * @param type  错误源类型
     */
    private static void sendErrorMsg(String userLogExceptionInfo, int type) {
        //生成传递给服务器的原始字符串
        String str2 = Utils.toURLEncoded(SDKSettings.gameId) + ","
                + Utils.toURLEncoded(SDKSettings.channelId) + ","
                + Utils.toURLEncoded(SDKSettings.package_code) + ","
                + Utils.toURLEncoded(SDKSettings.system) + ","
                + Utils.toURLEncoded(SDKSettings.model) + ","
                + Utils.toURLEncoded(SDKSettings.version) + ","
                + Utils.toURLEncoded(SDKSettings.SDK_VERSION) + ","
                + Utils.toURLEncoded(SDKSettings.versionName) + ","
                + Utils.toURLEncoded(userLogExceptionInfo) + ","
                + Utils.toURLEncoded(type + "");
        // Each of the ten fields is URL-encoded before the commas are added, so a comma inside a
        // value cannot be mistaken for a separator; the whole string is then Base64-encoded under
        // "report".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("report", Utils.getBase64(str2));
        AsyncHttp.doPostAsync(1, "report/crash", params, new ShHttpResponse(
                null, null) {
            @Override
            public void onSuccess(int code, String resultString) {
                // Only a response code of 0 clears the folder on success.
                if (code == 0) {
                    //上传成功清空本地文件
                    deleteFiles(logRoot,"log");
                }
            }

            @Override
            public void onError(int code, String errormsg) {
                // An error clears the folder too, so a log that failed to upload is not sent again
                // on the next run.
                deleteFiles(logRoot,"log");
            }
        });
    }
    /**
     * 自动判断上次有无错误日志，有则上传。
     */

    public static void uploadErrorInfo(Context context, String path){
        logRoot = context.getFilesDir().getAbsolutePath() + "/921crashLog/";
        // The list is static and survives between calls, so it is emptied to keep old paths from
        // being sent twice.
        lstFile.clear();
        getFiles(logRoot, "log");
        // Each log file is uploaded; a finished upload deletes the folder's files.
        for (String logPath : lstFile) {
            //读日志
            String errorInfo=readLogFile(logPath);
            String[] split = logPath.split("_");
            // The type is the second-to-last "_" part of the path: ".../crash_2_123.log" splits to
            // [..., "2", "123.log"], giving "2". This part must parse as an integer, or
            // Integer.valueOf throws.
            String errorSource= split[split.length-2];
            //log文件名中包含异常来源
            sendErrorMsg(errorInfo, Integer.valueOf(errorSource));
        }
    }
}
