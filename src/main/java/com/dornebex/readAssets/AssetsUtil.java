package com.dornebex.readAssets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

public class AssetsUtil {

    public static String getGameDwPath(Context context, String gameUrl) {
        AssetManager am = context.getAssets();
        String[] fileName = new String[0];
        try {
            fileName = am.list("shansu");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String path = "";
        for(String name :fileName){
            if((name+"/shansu").equals(gameUrl)){
                path = "file:///android_asset/shansu/"+name;
            }
        }
        return path;
    }
}
