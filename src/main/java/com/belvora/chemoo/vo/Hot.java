/*
 * Home-page response holding six lists of hot content sections, bound to JSON through fastjson.
 * Each field gets an explicit JSON key from @JSONField, so the Java field names can differ from
 * the wire keys without breaking parsing or output.
 */
package com.belvora.chemoo.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 首页返回热门的数据</br>
 * 
 * 
 */
public class Hot extends BaseVO {
	/*
	 * List<HotGuide> 马上出发
	 */
	@JSONField(name = "raider")
	private List<HotGuide> guides;
	/*
	 * List<HotLive> 直播美图
	 */
	@JSONField(name = "live")
	private List<HotLive> lives;
	/*
	 * List<HotDestination> 热门目的地
	 */
	@JSONField(name = "destination")
	private List<HotDestination> destinations;
	/*
	 * List<HotTutorial> 房车指南
	 */
	@JSONField(name = "tutorial")
	private List<HotTutorial> tutorials;
	/*
	 * List<HotEdit> 精彩看点
	 */
	@JSONField(name = "edit")
	private List<HotEdit> edits;
	/*
	 * List<HotEquipment> 房车容貌
	 */
	@JSONField(name = "equipment")
	private List<HotEquipment> equipments;
	/**
	 * Getters return the stored list reference and setters keep the caller's list as is. A section
	 * missing from the JSON leaves its list null.
	 */
	public List<HotEdit> getEdits() {
		return edits;
	}
	public void setEdits(List<HotEdit> edits) {
		this.edits = edits;
	}
	public List<HotLive> getLives() {
		return lives;
	}
	public void setLives(List<HotLive> lives) {
		this.lives = lives;
	}
	public List<HotTutorial> getTutorials() {
		return tutorials;
	}
	public void setTutorials(List<HotTutorial> tutorials) {
		this.tutorials = tutorials;
	}
	public List<HotDestination> getDestinations() {
		return destinations;
	}
	public void setDestinations(List<HotDestination> destinations) {
		this.destinations = destinations;
	}
	/**
	 * The guides list is bound to the JSON key raider, not guides. Renaming that annotation value
	 * would stop this list from being filled from, or written to, that key.
	 */
	public List<HotGuide> getGuides() {
		return guides;
	}
	public void setGuides(List<HotGuide> guides) {
		this.guides = guides;
	}
	public List<HotEquipment> getEquipments() {
		return equipments;
	}
	public void setEquipments(List<HotEquipment> equipments) {
		this.equipments = equipments;
	}
}
