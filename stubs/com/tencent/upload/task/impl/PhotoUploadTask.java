// Stand-in for the Tencent cloud upload SDK's PhotoUploadTask: a picture to upload.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class PhotoUploadTask extends ITask {

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        super(Const.FileType.Photo, filePath, listener);
    }
}
