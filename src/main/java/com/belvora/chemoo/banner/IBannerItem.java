/*
 * Contract for a banner item: supplies the address of its image.
 */
package com.belvora.chemoo.banner;

/**
 * Description：轮播图类
 */

public interface IBannerItem {
    String ImageUrl();

}
