// Stand-in for the Tencent cloud upload SDK's ITask: one file to upload, with its bucket, signature and listener.
package com.tencent.upload.task;

import com.tencent.upload.Const;

public abstract class ITask {

    public enum TaskState {
        WAITING,
        SENDING,
        SUCCEED,
        FAILED
    }

    private final Const.FileType fileType;
    private final String filePath;
    private final IUploadTaskListener listener;
    private String bucket;
    private String auth;

    protected ITask(Const.FileType fileType, String filePath, IUploadTaskListener listener) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public Const.FileType getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBucket() {
        return bucket;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
