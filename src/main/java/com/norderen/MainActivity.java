/*
 * Runs a launcher screen that brings a local cached copy of the game's web resources up to date
 * from a CDN, then starts the native game runtime on that copy and links its script calls to a
 * login, payment and account SDK. onCreate shows a splash screen. 1800 ms later startGame either
 * launches at once, or fetches the remote manifest and then the remote version list. From their
 * differences with the local copies it builds downloadList and downloads each entry in turn, each
 * on its own background thread. Download state (index, failure counter, failure type, change
 * flags) lives in fields shared by those threads, while every view change is posted to the UI
 * thread. Lifecycle callbacks reach the SDK only after its init callback has set sdkInitKey.
 */
package com.norderen;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.norderen.utils.AppUtils;
import com.norderen.utils.ResourceUtil;
import com.norderen.utils.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Full-screen loading image laid over the game view by showLoading; tapping it starts the SDK
     * login, and the hideLoadPage bridge call removes it.
     */
    private ImageView imageView;
    /**
     * Text view added beside the loading image; it is styled but given no text, and it is removed
     * together with the image.
     */
    private TextView textView;
    /**
     * Native game runtime; it is created in onCreate before any lifecycle callback uses it, and
     * configured and initialized only in gotoGame.
     */
    private EgretNativeAndroid nativeAndroid;


    // SDK对象
    private SDKEntry sdk;
    // 用户uid
    private String uid = "";
    /**
     * Raw ext value from the last successful login; it is placed unquoted into the JSON sent to
     * the game, so it must already be JSON text.
     */
    private String ext = "";
    // sdk 是否已经初始化
    private boolean sdkInitKey = false;

    private final String TAG = "MainActivity";

    /**
     * 检测预下载1
     */
    private void checkFile() {
        // Acts only once the last queued file has been written; onUpdateActionEnd sets isOver just
        // before calling here.
        if (isOver) {
            // The timer thread runs onPatchFinished 500 ms later, off the UI thread, and the task
            // cancels its own timer after that single run.
            Timer ti = new Timer();
            ti.schedule(new TimerTask() {
                @Override
                public void run() {
                    onPatchFinished();
                    ti.cancel();
                }
            }, 500);
        }
    }

    /**
     * Downloads one remote file on a new thread and routes the result by type. Type 10 is the
     * version list and 40 the manifest; both are saved into the backup directory, so the preload
     * copies are replaced only after all resources succeed. Type 30 is a resource file written
     * straight into the preload tree, and index is its position in downloadList. Every outcome
     * other than a full HTTP 200 body goes to doTempFailed, which retries or stops the chain.
     */
    private void downloadGameRes(String url, final int index, final int type) {
        // Built before the thread starts; for any type other than 10, 30 or 40 the URL is empty.
        final String loadUrl = checkFinalUrl(url, false, type);
        String filePath = null;
        switch (type) {
            case 40:
                //文件列表
                filePath = Constant.BackUpPath + Constant.NAME_MANIFEST;//这里的下载是下载到备份backup 后期替换预加载文件
                break;
            case 30:
                // The relative resource path from the manifest or version list is appended below
                // the CDN-derived directory, so the preload tree mirrors the CDN path layout.
                filePath = Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + url;//这里是下载到预加载区域
                break;
            case 10:
                filePath = Constant.BackUpPath + Constant.NAME_VER;//下载列表到备份区域 后期替换预加载区域
                break;
        }
        final File file = new File(filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream out = null;
                try {
                    // Resource paths come from downloaded lists and may contain segments such as
                    // "..", so the resolved target must lie under the preload CDN directory;
                    // otherwise the entry counts as a failed attempt and nothing is fetched.
                    if (type == 30 && !isInsideDir(new File(Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL)), file)) {
                        doTempFailed(type, index, url);
                        return;
                    }
                    conn = (HttpURLConnection) new URL(loadUrl).openConnection();
                    // Only the connect step has a limit here; no read timeout is set.
                    conn.setConnectTimeout(10000);// 设置连接超时时间
                    int code = conn.getResponseCode();// 获取返回码
                    Log.i("MainActivity", "code  :" + code);
                    // Any status other than 200 counts as a failed attempt.
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();// 获取输入流
                        AppUtils.createFile(file.getPath());
                        // FileOutputStream truncates the file, so a retry after a partial write
                        // starts from an empty file.
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            out.write(buffer, 0, len);// 写出数据
                        }
                        // A success resets the shared retry counter, so the three-attempt limit
                        // applies to each file rather than to the whole update.
                        normalSerFailedTimes = 0;
                        // These handlers run on this download thread, and each one starts the next
                        // download itself, so files are fetched strictly one after another.
                        switch (type) {
                            case 10://版本列表下载完成
                                onFileVersionDownloaded(file);
                                break;
                            case 40://初始列表下载完成
                                onFileManifestDownloaded(file);
                                break;
                            default://资源文件下载完成
                                onSingleFileDownloaded(index);
                                break;
                        }
                    } else {
                        doTempFailed(type, index, url);
                    }
                } catch (Exception e) {
                    // Exceptions such as timeouts or write errors are treated the same as a bad
                    // status; the finally block below still closes the streams and the connection.
                    doTempFailed(type, index, url);
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null)
                            out.close();
                        if (is != null)
                            is.close();
                        if (conn != null)
                            conn.disconnect();// 断开连接
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires a separator
     * after the base so that a sibling like "upd2" does not match "upd". Example: base /c/upd/x
     * and file /c/upd/x/../y resolve to /c/upd/x and /c/upd/y, which gives false. An IOException
     * while resolving also returns false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Percentage of downloadList finished once the entry at index is done, using integer division,
     * so it rounds down; for example index 2 of 8 entries gives 300 / 8 = 37. An empty list gives
     * 0.
     */
    private int getCurPercent(int index) {
        int percent = 0;
        if (downloadList != null && downloadList.size() > 0) {
            percent = (int) Math.floor((index + 1) * 100 / downloadList.size());
        }
        return percent;
    }

    /**
     * Position in downloadList of the most recently completed resource download; onUpdateActionEnd
     * uses it to pick the next entry, and the retry button uses it to pick a restart point.
     */
    private int index;
    /**
     * Set once the last entry is written; checkFile does nothing until then.
     */
    private boolean isOver = false;
    /**
     * Local version list that the server list is compared against: the preload copy when one
     * exists, otherwise the one bundled in the app assets.
     */
    private JSONObject updVer = null;
    private TextView label = null;
    private Button updateBtn = null;
    /**
     * Progress bar fill; its level runs from 0 to 10000, so updateProgress multiplies the
     * percentage by 100.
     */
    private ClipDrawable clipDrawable = null;


    /**
     * 把地址的目录部分转换成本地目录名，例如 "http://host/" --> "http/host/"，":" 替换为 "#0A"
     * @param url
     * @return
     */
    private static String getFileDirByUrl(String url) {
        String dirName = url.substring(0, url.lastIndexOf('/') + 1);
        dirName = dirName.replaceFirst("://", "/");
        // Every colon left after the scheme is replaced as well, for example one before a port
        // number.
        dirName = dirName.replace(":", "#0A");
        return dirName;
    }
    //待下载列表
    List<String> downloadList = new ArrayList<String>();
    /**
     * Map parsed from the freshly downloaded version list, keyed by resource path.
     */
    Map<String, String> newVerMap = null;
    //下载游戏文件列表
    private void onFileManifestDownloaded(File outPutFile) {
        if (outPutFile == null) {
            onDownloadFailed(40);
            return;
        }
        String str = AppUtils.readFile(outPutFile);
        JSONObject jsonObject = AppUtils.getJsonByStr(str);
        JSONArray netInitial = AppUtils.getJsonArrayData("initial", jsonObject);
        JSONArray netGame = AppUtils.getJsonArrayData("game", jsonObject);
        List<String> netList = new ArrayList<String>();
        for (int index = 0, len = netInitial.length(); index < len; ++index) {
            try {
                String path = netInitial.get(index).toString();
                netList.add(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int index = 0, len = netGame.length(); index < len; ++index) {
            try {
                String path = netGame.get(index).toString();
                netList.add(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The manifest bundled under the app's "game/" assets is the fallback. A manifest in the
        // preload tree replaces it when present; onPatchFinished writes that copy only after a
        // completed update.
        JSONObject xcJsonObject = AppUtils.getJsonByStr(AppUtils.readString(this, "game/" + Constant.NAME_MANIFEST));
        JSONObject usrJsonObject = null;
        if (AppUtils.isFileExistCfg(this, Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST, 2)) {
            usrJsonObject = AppUtils.getJsonByStr(AppUtils.readString(this, Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST));
        }
        if (usrJsonObject != null) {
            xcJsonObject = usrJsonObject;
        }
        JSONArray xcInitial = AppUtils.getJsonArrayData("initial", xcJsonObject);
        JSONArray xcGame = AppUtils.getJsonArrayData("game", xcJsonObject);
        // Used as a set: key and value are both the path, so the lookup below is a membership
        // test.
        Map<String, String> xcMap = new HashMap<String, String>();
        for (int index = 0, len = xcInitial.length(); index < len; ++index) {
            try {
                String path = xcInitial.get(index).toString();
                xcMap.put(path, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int index = 0, len = xcGame.length(); index < len; ++index) {
            try {
                String path = xcGame.get(index).toString();
                xcMap.put(path, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example: the remote manifest lists a.js and b.js and the local one lists only a.js, so
        // only b.js is queued and ncManifest becomes true.
        for (int index = 0, len = netList.size(); index < len; ++index) {
            String path = netList.get(index);
            String result = xcMap.get(path);
            if (result == null) {
                if (!ncManifest) {
                    ncManifest = true;
                }
                downloadList.add(path);
            }
        }
        // The version list comes next; its handler either starts the resource downloads or enters
        // the game.
        requestFile(Constant.NAME_VER, 10, 0);
    }

    /**
     * Type of the request that used up its retries (10, 30 or 40); the retry button uses it to
     * decide what to request again.
     */
    private int failedType = 0;
    /**
     * True after a download gave up; onDownloadClicked clears it when retrying.
     */
    private boolean downFailed = false;

    /**
     * Records the failed type and updates the label; the retry button itself is shown by
     * doTempFailed.
     */
    private void onDownloadFailed(int type) {
        downFailed = true;
        failedType = type;
        updateText("更新失败，请重试...");
    }

    /**
     * Public entry point for a download; note that the argument order differs from
     * downloadGameRes, which takes index before type.
     */
    public void requestFile(String fileUrl, int type, int index) {
        downloadGameRes(fileUrl, index, type);
    }

    /**
     * Failed attempts since the last success or retry-button press; shared by every download
     * thread.
     */
    private int normalSerFailedTimes = 0;

    /**
     * 临时重新下载
     *
     * @param type
     * @param index
     * @param fileUrl
     */
    public void doTempFailed(int type, int index, String fileUrl) {
        // Counts this attempt. The first two failures request the same file again at once with no
        // delay; the third shows the retry button and stops the chain. Example: counter 0 becomes
        // 1 and retries, 2 retries, 3 gives up.
        ++normalSerFailedTimes;
        if (normalSerFailedTimes >= 3) {
            updateBtnState(View.VISIBLE);
            onDownloadFailed(type);
        } else {
            requestFile(fileUrl, type, index);
        }
    }

    //拼接资源下载地址
    public String checkFinalUrl(String url, boolean isBackSer, int type) {
        String lastUrl = "";
        switch (type) {
            case 40://文件列表
            case 10://版本记录
                // A random query value makes each request URL differ from every earlier one.
                lastUrl = Constant.CDN_URL + url + "?v=" + Math.random();
                break;
            case 30://更新文件
                lastUrl = Constant.CDN_URL + url + "?v=" + Math.random();
                break;
        }
        return lastUrl;
    }

    /**
     * Channel id read from the app meta-data "cid"; it is static and set in gotoGame just before
     * being appended to the game page URL.
     */
    static String formId;

    /**
     * Starts the update chain: manifest first, then version list, then resources.
     */
    private void preloadGame() {
        requestFile(Constant.NAME_MANIFEST, 40, 0);
    }

    //版本列表下载完成
    private void onFileVersionDownloaded(File newVersionFile) {
        if (newVersionFile == null) {
            onDownloadFailed(40);
            return;
        }
        String str = AppUtils.readFile(newVersionFile);
        JSONObject newJsonObject = AppUtils.getJsonByStr(str);
        newVerMap = new HashMap<String, String>();
        Iterator<String> keys = newJsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String value = newJsonObject.getString(key);
                newVerMap.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject xcJsonObject = AppUtils.getJsonByStr(AppUtils.readString(this, "game/" + Constant.NAME_VER));
        if (AppUtils.isFileExistCfg(this, Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER, 2)) {
            // updVer is a field, so it is replaced only when a preload copy exists; otherwise any
            // earlier value stays, and the bundled assets copy is used only while it is still
            // null.
            updVer = AppUtils.getJsonByStr(AppUtils.readString(this, Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER));
        }
        if (updVer == null) {
            updVer = xcJsonObject;
        }
        Map<String, String> usrMap = new HashMap<String, String>();
        Iterator<String> mkeys = updVer.keys();
        while (mkeys.hasNext()) {
            String key = mkeys.next();
            try {
                String value = updVer.getString(key);
                usrMap.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Iterator<Map.Entry<String, String>> entries = newVerMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            String value = entry.getValue();
            String usrV = usrMap.get(key);
            // Example: remote {"a.png":"2"} against local {"a.png":"1"} queues "resource/a.png",
            // and so does a key absent locally; a key containing "/config.json" is never queued,
            // whatever its value.
            if (!value.equals(usrV) && key.lastIndexOf("/config.json") == -1) {
                ncVersion = true;
                downloadList.add("resource/" + key);
            }
        }
        // When the list is empty neither change flag can be set, because both are set only while
        // queuing, so no backup file needs copying before the game starts.
        if (downloadList.size() > 0) {
            updateText("正在更新...");
            requestFile(downloadList.get(0), 30, 0);
        } else {
            gotoGame();
        }
    }

    //清单文件是否有变更
    private boolean ncManifest = false;
    /**
     * Same for the version list: set when a version difference was queued.
     */
    private boolean ncVersion = false;


    /**
     * 预下载游戏资源结束了2
     */
    private void onPatchFinished() {
        // The backed-up lists are copied only after every queued file was written, so an
        // interrupted update keeps the old local lists and the next launch compares against them
        // again.
        if (ncManifest) {
            AppUtils.copyFile(Constant.BackUpPath + Constant.NAME_MANIFEST, Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST);
        }
        if (ncVersion) {
            AppUtils.copyFile(Constant.BackUpPath + Constant.NAME_VER, Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER);
        }
        gotoGame();
    }

    //某一条更新完成异步回调
    private void onSingleFileDownloaded(int index1) {
        // Reports progress for the entry just finished, then records it as the last completed
        // entry before the next one is chosen.
        updateProgress(getCurPercent(index1));
        index = index1;
        onUpdateActionEnd();
    }

    /**
     * Posted to the UI thread because the callers run on download and timer threads.
     */
    private void updateProgress(final int percent) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                clipDrawable.setLevel(percent * 100);
            }
        });
    }

    private void onUpdateActionEnd() {
        // Example: with 3 entries, finishing index 2 makes 2 + 1 >= 3 true, so the update ends;
        // finishing index 0 requests entry 1.
        if (index + 1 >= downloadList.size()) {
            isOver = true;
            checkFile();
        } else {
            requestFile(downloadList.get(index + 1), 30, index + 1);
        }
    }

    private void updateText(final String str) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                label.setText(str);
            }
        });
    }

    private void updateBtnState(final int visible) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                updateBtn.setVisibility(visible);
            }
        });
    }

    /**
     * runOnUiThread runs the callback at once when already on the UI thread and posts it
     * otherwise, so posted UI work keeps the order of the calls.
     */
    private void runUiThread(Runnable callback) {
        this.runOnUiThread(callback);
    }

    /**
     * 获取缓存目录路径
     *
     * @param context
     * @return 缓存目录路径
     */
    public String getCachePath(Context context) {

        // Uses the app's external cache directory when external storage is mounted or built in,
        // otherwise the internal cache; onCreate roots the preload and backup directories here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ? context
                .getExternalCacheDir().getAbsolutePath() : context.getCacheDir()
                .getAbsolutePath();
    }

    /**
     * Retry button handler. It hides the button and resets the retry counter. If no download has
     * given up, it starts the resource list again from entry 0; otherwise it repeats the request
     * whose type failed.
     */
    public void onDownloadClicked() {
        updateBtnState(View.INVISIBLE);
        normalSerFailedTimes = 0;
        if (!downFailed) {
            if (downloadList != null) requestFile(downloadList.get(0), 30, 0);
            return;
        }
        downFailed = false;
        updateText("正在更新...");
        switch (failedType) {
            case 10:
                requestFile(Constant.NAME_VER, 10, 0);
                break;
            case 40:
                requestFile(Constant.NAME_MANIFEST, 40, 0);
                break;
            default:
                {
                    // index is the last completed entry, so stepping back two downloads up to two
                    // finished files again before the one that failed. For example, after index 5
                    // finished and 6 failed, the retry starts at 3. The result is clamped at 0.
                    int curIndex = 0 == index ? 0 : index;
                    curIndex = curIndex - 2;
                    if (curIndex < 0) curIndex = 0;
                    requestFile(downloadList.get(curIndex), 30, curIndex);
                }
                break;
        }
    }

    /**
     * 预加载准备状态1 ：有预加载 则 预加载  没有预加载 则 直接启动游戏
     */
    public void startGame() {
        // Constant.needPrevLoad decides whether the update runs at all.
        if (Constant.needPrevLoad) {//需要预加载
            preloadGame();
        } else {
            gotoGame();
        }
    }

    //进入游戏
    private void gotoGame() {
        // Fills the progress bar completely before the game view replaces the update layout.
        if (null != clipDrawable) updateProgress(100);
        // Without OpenGL ES 2.0 support the method stops here and the update screen stays.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0L;
        nativeAndroid.config.disableNativeRender = true;
        // The runtime's preload root is set to the directory the updater fills.
        nativeAndroid.config.preloadPath = Constant.PreloadPath;
        // Bridge handlers are registered before the runtime is initialized.
        this.setExternalInterfaces();
        formId = getFormId();
        this.runUiThread(new Runnable() {
            @Override
            public void run() {
                // The page URL carries a random v value and the channel id; if initialize fails,
                // the update layout stays as the content view.
                if (!nativeAndroid.initialize(Constant.CDN_URL + Constant.INDEX_PAGE + "?v=" + Math.random() + "&cid=" + formId)) {
                    return;
                }

                setContentView(nativeAndroid.getRootFrameLayout());
            }
        });
        // showLoading adds its views to the runtime's root layout, so its UI work must run after
        // setContentView above; both go through runOnUiThread in this order.
        showLoading();
    }

    /**
     * Reads "cid" from the application meta-data. Missing meta-data makes the lookup throw and
     * leaves "0"; a missing key alone gives the text "null", because null + "" is "null".
     */
    private String getFormId() {
        String cid = "0";
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            cid = appInfo.metaData.get("cid") + "";
            System.out.println("cid:" + cid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cid;
    }

    /**
     * Full-screen splash image laid over the update layout.
     */
    private ImageView splashImageView;

    /**
     * 显示闪屏
     */
    public void showSplash() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // instanceof is false for null, so the view is created once and then reused.
                if (!(splashImageView instanceof ImageView)) {
                    splashImageView = new ImageView(MainActivity.this);
                }
                try {
                    InputStream is = MainActivity.this.getAssets().open("kkk_res/kkk_splash.jpg");
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    splashImageView.setImageBitmap(bitmap);
                    splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // addContentView stacks the splash over the current content instead of
                    // replacing it.
                    MainActivity.this.addContentView(splashImageView, layoutParams);
                } catch (Exception e) {
                    Log.i("MainActivity", e.toString());
                }
            }
        });
    }

    /**
     * 隐藏闪屏
     */
    public void hideSplash() {
        // Needs the splash view to be attached; it is removed from whatever parent addContentView
        // gave it. It runs on the main thread through the Handler set up in onCreate.
        ViewGroup mViewGroup = (ViewGroup) splashImageView.getParent();
        mViewGroup.removeView(splashImageView);
    }


    /**
     * Overlays the loading image and text on the runtime's root layout; each view is created and
     * added only on the first call.
     */
    public void showLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(imageView instanceof ImageView)) {
                    imageView = new ImageView(MainActivity.this);
                    nativeAndroid.getRootFrameLayout().addView(imageView);
                }
                if (!(textView instanceof TextView)) {
                    textView = new TextView(MainActivity.this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);
                    textView.setTextColor(Color.rgb(47, 79, 79));
                    nativeAndroid.getRootFrameLayout().addView(textView);
                }

                try {
                    InputStream is = MainActivity.this.getAssets().open("kkk_res/kkk_loading.jpg");
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    imageView.setImageBitmap(bitmap);

                    // A tap on the loading image starts the SDK login.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("点击事件");
                            sdkLogin();
                        }
                    });
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } catch (Exception e) {
                    Log.i("MainActivity", e.toString());
                }
            }
        });
    }

    /**
     * Registers the names the game script can call. Each callback receives one string from the
     * script; for pay and uploadRole that string is a '|'-separated field list.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Native get message: " + message;
                Log.d(TAG, msg);
                // Echoes the message back to the script through sendToJS, with a prefix added.
                nativeAndroid.callExternalInterface("sendToJS", msg);
            }
        });

        // 调用游戏登录接口
        nativeAndroid.setExternalInterface("sdkLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                sdkLogin();
            }
        });
        // 调用切换账号接口
        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.println("调用logout");
                sdk.logOut();
            }
        });

        // 调用支付支付
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // A limit of -1 keeps empty trailing fields, so positions stay fixed; for example
                // "a||" yields three fields, not one. The handler reads fields 0 to 10, so it
                // needs at least 11, and extra fields are ignored.
                String[] extArr = message.split("\\|", -1);

                HashMap<String, String> extInfo = new HashMap<String, String>();
                // uid is the value stored by the last successful login; it is empty before any
                // login.
                extInfo.put("uid", uid);
                extInfo.put("game_no", extArr[0]);
                extInfo.put("pay_money", extArr[1]);
                extInfo.put("order_name", extArr[2]);
                extInfo.put("role_name", extArr[3]);
                extInfo.put("role_level", extArr[4]);
                extInfo.put("role_id", extArr[5]);
                extInfo.put("server_name", extArr[6]);
                extInfo.put("server_id", extArr[7]);
                extInfo.put("product_name", extArr[8]);
                extInfo.put("order_desc", extArr[9]);
                extInfo.put("ext", extArr[10]);
                System.out.println("支付参数：" + extInfo.toString());
                sdk.pay(extInfo, new PayCallback() {
                    @Override
                    public void onPayFailed(int i, String s) {

                    }

                    @Override
                    public void onPaySuccess(int i, String s) {
                        // Only a success reaches the game, as payResult carrying the SDK's code as
                        // text.
                        nativeAndroid.callExternalInterface("payResult", "" + i);
                    }

                    @Override
                    public void onPayError(String s) {

                    }
                }, MainActivity.this);
            }
        });

        //角色信息上传
        nativeAndroid.setExternalInterface("uploadRole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String[] extArr = message.split("\\|", -1);
                System.out.println("uploadRole" + Arrays.toString(extArr));
                // Field 0 must be an integer, or parseInt throws; fields 1 to 9 go to the SDK in
                // order, so the message needs at least 10 fields.
                int dataType = Integer.parseInt(extArr[0]);
                sdk.uploadUserInfo(dataType, MainActivity.this, extArr[1], extArr[2], extArr[3], extArr[4],
                        extArr[5], extArr[6], extArr[7], extArr[8], extArr[9]);
            }
        });

        // 隐藏loading界面
        nativeAndroid.setExternalInterface("hideLoadPage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Removes the two overlays added by showLoading.
                nativeAndroid.getRootFrameLayout().removeView(imageView);
                nativeAndroid.getRootFrameLayout().removeView(textView);
            }
        });

        // 设置剪贴板
        nativeAndroid.setExternalInterface("copyToClipboard", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip description; the text s is what gets copied.
                ClipData clip = ClipData.newPlainText("Label", s);
                cmb.setPrimaryClip(clip);
            }
        });

        // 打开客服界面
        nativeAndroid.setExternalInterface("showCustomerService", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                sdk.showCustomerService(MainActivity.this);
            }
        });

        // 保存图片并分享
        nativeAndroid.setExternalInterface("originalShareImage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String type) {
                // The script string is passed on as the share type.
                ShareUtil.originalShareImage(MainActivity.this, type);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkInitKey) {
            Log.i("SHLog", "生命周期 onActivityResult");
            sdk.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdkInitKey) {
            sdk.sdkOnNewIntent(MainActivity.this, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        // 初始化sdk
        initSDK();
        nativeAndroid = new EgretNativeAndroid(this);


        // The update layout must be set before the lookups below; its view IDs are found by name
        // through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(this, "barview"));
        clipDrawable = (ClipDrawable) ((ImageView) findViewById(ResourceUtil.getResourceId(this, "imageViewBar"))).getDrawable();

        label = (TextView) findViewById(ResourceUtil.getResourceId(this, "updlable"));

        updateText("正在检测更新...");
        updateBtn = (Button) findViewById(ResourceUtil.getResourceId(this, "upd_btn"));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClicked();
            }
        });
        String basePath = getCachePath(this);
        // Both directories sit under the cache path from getCachePath and must be set before
        // startGame runs 1800 ms later.
        Constant.PreloadPath = basePath + "/upd/";
        Constant.BackUpPath = basePath + "/backup/";

        showSplash();
        // The Handler is created on the main thread, so hideSplash and startGame run on the UI
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.hideSplash();
                MainActivity.this.startGame();
            }
        }, 1800);

    }

    /**
     * Starts the SDK. Lifecycle forwarding stays off until onInitSuccess sets sdkInitKey, while
     * sdkOnCreate is called right after the init request regardless of its outcome.
     */
    private void initSDK() {
        sdk = SDKEntry.getSdkInstance();
        sdk.initSdk(this, false, new InitCallback() {
            @Override
            public void onInitError(String s) {
                System.out.println("onInitSuccess: sdk初始化异常");
            }

            @Override
            public void onInitFailed(int i, String s) {
                System.out.println("onInitSuccess: sdk初始化失败");
            }

            @Override
            public void onInitSuccess(int i, String s) {
                System.out.println("onInitSuccess: sdk初始化成功");
                // 设置退出登录监听
                setSDKLogoutListener();
                sdkInitKey = true;
                // Any onResume that ran before the flag was set skipped the SDK, so a resume is
                // delivered here once.
                sdk.sdkOnResume(MainActivity.this);
                Log.i("SHLog", "cponresume");
            }
        }, true);

        sdk.sdkOnCreate(this);
    }

    // 登录SDK
    private void sdkLogin() {
        // In the login callback, only result code 0 is acted on.
        sdk.login(this, new LoginCallback() {
            @Override
            public void onLoginError(String s) {
            }

            @Override
            public void onLoginFailed(int i, String s) {
            }

            @Override
            public void onLoginSuccess(int i, LoginResult loginResult) {
                if (i != 0) {
                    return;
                }

                uid = loginResult.getUid();
                String token = loginResult.getToken();
                ext = loginResult.getExt();

                // uid and token are placed between quotes as they are, and ext is inserted without
                // quotes; the string is passed to the game as loginSdkSuccess.
                String msg = "{\"uid\":\"" + uid + "\",\"tokenid\":\"" + token + "\",\"ext\":" + ext + "}";
                nativeAndroid.callExternalInterface("loginSdkSuccess", msg);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // With the SDK ready, its exit flow decides, and the runtime is stopped and the process
        // ended only when the callback reports true; without the SDK, only the runtime is stopped.
        if (sdkInitKey) {
            sdk.exitGame(this, new ExitCallback() {
                @Override
                public void onExit(boolean b) {
                    if (b) {
                        nativeAndroid.exitGame();
                        System.exit(0);
                    }
                }
            });
        } else {
            nativeAndroid.exitGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdkInitKey) {
            Log.i("SHLog", "生命周期2 onPause");
            sdk.sdkOnPause(this);
        }
        // The runtime is paused on every onPause, whether or not the SDK is ready.
        nativeAndroid.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sdkInitKey) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the other lifecycle forwards, this one does not check sdkInitKey.
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdkInitKey) {
            Log.i("SHLog", "生命周期2 onResume");
            sdk.sdkOnResume(this);
        }
        nativeAndroid.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdkInitKey) {
            sdk.sdkOnStop(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdkInitKey) {
            Log.i("SHLog", "生命周期2 onStart");
            sdk.sdkOnStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdkInitKey) {
            sdk.sdkOnRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdkInitKey) {
            sdk.sdkOnDestroy(this);
        }
    }

    // 设置退出登录监听器
    private void setSDKLogoutListener() {
        // When the SDK reports a logout, the game script is told through onRefresh with an empty
        // message.
        sdk.setSDKLogoutListener(this, new LogoutCallback() {
            @Override
            public void onLogoutFailed() {

            }

            @Override
            public void onLogoutSuccess() {
                nativeAndroid.callExternalInterface("onRefresh", "");
            }
        });
    }
}
