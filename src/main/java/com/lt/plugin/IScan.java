package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import common.Callback;
import common.PluginMarker;
import common.ResultCallback;
import common.ServiceCallback;

import scan.ScanParams;

/**
 * 扫一扫，二维码识别
 */
public interface IScan extends PluginMarker {
    /**
     * 传入扫一扫的参数信息
     */
    void scan(ServiceCallback svc, ScanParams dataToScan, ResultCallback<String> cb1, Callback<ServiceCallback, ResultCallback<String>> cb2);

    /**
     * 识别二维码
     * @return 二维码内容
     */
    String scanQrCode(Context ctx, Bitmap image);
}
