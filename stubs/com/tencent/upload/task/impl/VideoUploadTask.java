// Stand-in for the Tencent cloud upload SDK's VideoUploadTask: a video to upload.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class VideoUploadTask extends ITask {

    public VideoUploadTask(String filePath, IUploadTaskListener listener) {
        super(Const.FileType.Video, filePath, listener);
    }
}
