// Stand-in for the Tencent cloud upload SDK's UploadManager: "uploads" by copying the file into the app's files folder and reports a file:// URL that serves it.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadManager {

    private final Context context;
    private final String appid;
    private final Const.FileType fileType;
    private final String persistenceId;

    public UploadManager(Context context, String appid, Const.FileType fileType, String persistenceId) {
        this.context = context.getApplicationContext();
        this.appid = appid;
        this.fileType = fileType;
        this.persistenceId = persistenceId;
    }

    public boolean upload(ITask task) {
        IUploadTaskListener listener = task.getListener();
        File source = task.getFilePath() == null ? null : new File(task.getFilePath());
        if (source == null || !source.isFile()) {
            listener.onUploadStateChange(ITask.TaskState.FAILED);
            listener.onUploadFailed(-1, "file not found: " + task.getFilePath());
            return false;
        }
        listener.onUploadStateChange(ITask.TaskState.SENDING);
        File folder = new File(context.getFilesDir(), "upload/" + (task.getBucket() == null ? "default" : task.getBucket()));
        folder.mkdirs();
        File target = new File(folder, System.currentTimeMillis() + "_" + source.getName());
        for (int i = 1; target.exists(); i++) {
            target = new File(folder, System.currentTimeMillis() + "_" + i + "_" + source.getName());
        }
        try {
            copy(source, target);
        } catch (IOException e) {
            target.delete();
            listener.onUploadStateChange(ITask.TaskState.FAILED);
            listener.onUploadFailed(-2, e.toString());
            return false;
        }
        listener.onUploadProgress(target.length(), target.length());
        listener.onUploadStateChange(ITask.TaskState.SUCCEED);
        listener.onUploadSucceed(new FileInfo("file://" + target.getAbsolutePath()));
        return true;
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
