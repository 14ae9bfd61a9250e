// Stand-in for ShareSDK's QZoneWebShareAdapter: hook for customising the QZone web share page; same page model as
// the stand-in AuthorizeAdapter (no page is shown by the stand-in SDK).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class QZoneWebShareAdapter extends AuthorizeAdapter {
}
