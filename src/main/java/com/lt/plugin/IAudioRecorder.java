/*
 * Plugin contract for recording speech, delivering the recorded File through a ResultCallback.
 */
package com.lt.plugin;

import android.app.Activity;

import common.PluginMarker;
import common.ResultCallback;

import java.io.File;

/**
 * 即时语音录制
 */
public interface IAudioRecorder extends PluginMarker {
    void startRecording(Activity act, ResultCallback<File> resultCallback);
}
