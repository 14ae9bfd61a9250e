/*
 * Banner entry that holds one image address and returns it unchanged.
 */
package com.belvora.chemoo.banner;

/**
 * Description：轮播图条目，持有一张图片的地址
 */

public class BannerItem implements IBannerItem {

    private String imageUrl;

    public BannerItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String ImageUrl() {
        return imageUrl;
    }

}
