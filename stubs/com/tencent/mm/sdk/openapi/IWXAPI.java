// Stand-in for the WeChat SDK's IWXAPI: sends requests to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean sendReq(PayReq req);
}
