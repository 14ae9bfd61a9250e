// Stand-in for the Tencent cloud upload SDK's Const: the kinds of file an upload manager handles.
package com.tencent.upload;

public class Const {

    public enum FileType {
        Photo,
        Video
    }
}
