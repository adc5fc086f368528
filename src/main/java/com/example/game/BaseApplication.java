/*
 * Starts the X5 web engine from the application's onCreate, before any activity builds a WebView
 * from the same SDK. It calls initX5Environment twice, first with callbacks that do nothing and
 * then with one that logs whether the engine loaded, and afterwards hands a settings map to
 * initTbsSettings.
 */
package com.example.game;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {
                // x5內核初始化完成回调
            }
        });
        //x5内核初始化接口
        QbSdk.PreInitCallback preInitCallback=new QbSdk.PreInitCallback(){
            /**
             * 预加载x5内核
             */
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("InitX5WebView", " onViewInitFinished is " + arg0);

            }
            @Override
            public void onCoreInitFinished() {
            }
        };
        // Set before the second init call, so that call runs with downloads allowed off Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        //x5内核初始化接口
        QbSdk.initX5Environment(this, preInitCallback);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);


    }
}
