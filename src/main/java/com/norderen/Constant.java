package com.norderen;

/**
 * 游戏外壳的配置
 */
public class Constant {
    /** 游戏资源 CDN 地址（指向本机的服务器替身） */
    public static String CDN_URL = "http://127.0.0.1:18921/game/";
    /** 游戏入口页 */
    public static final String INDEX_PAGE = "index.html";
    /** 游戏文件清单 {"initial":[...],"game":[...]} */
    public static final String NAME_MANIFEST = "manifest.json";
    /** 资源版本表 {"路径":"版本"} */
    public static final String NAME_VER = "version.json";
    /** 启动前是否先从 CDN 更新游戏文件 */
    public static boolean needPrevLoad = true;
    /** 更新文件存放目录，启动时设置 */
    public static String PreloadPath = "";
    /** 下载中的清单与版本表存放目录，启动时设置 */
    public static String BackUpPath = "";
}
