/*
 * Carries a list of image paths and an index into it; the setter keeps the given list itself, and
 * nothing ties position to the list's size.
 */
package com.belvora.chemoo.vo;

import java.util.ArrayList;

/**
 * 商城详情页点击图片时传来的图片列表和当前位置
 */
public class Banner extends BaseVO {
	private static final long serialVersionUID = 1035130553779333470L;
	private ArrayList<String> imgPaths;
	private int position;

	public ArrayList<String> getImgPaths() {
		return imgPaths;
	}

	public void setImgPaths(ArrayList<String> imgPaths) {
		this.imgPaths = imgPaths;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
