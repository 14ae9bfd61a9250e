// Stand-in for the Baidu location SDK's BDAbstractLocationListener: base class of the listeners the app registers.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {

    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
