/*
 * Enumerates the app identifiers known to the tracker; each constant carries an id string, and
 * isExsited checks a raw string against those ids.
 */
package com.letv.tracker2.enums;

/**
 * app类型
 * 
 */
public enum AppType {
	LeShop("LeShop"),
	LetvUltimate("LetvUltimateed"), 
	/**LePhoneDLNA*/
	LePhoneDLNA("LePhoneDLNA"),
	Weibo("Weibo"),
	WPS("WPS"),
	WPSOffice("WPSOffice"),
	Letv("Letv"),
	LeShot("LeShot"),
	BaiduInput("BaiduInput"),
	LeSearch("LeSearch"),
	WoUnicom("UnicomWo"),
	WoStore("WoStore"),
	UnicomClient("UnicomClient"),
	Wo116114("Wo116114"),
	ZhuoMian("ZhuoMian"),
	ChaoJiZhiBo("ChaoJiZhiBo"),
	WhatsLIVE("WhatsLIVE"),
	/**乐嗨*/
	LEHAI("LEHAI"),
	/**
	 * 乐听
	 */
	LeTing("LeTing"),
	/**
	 * 乐视体育
	 */
	Lesports("Lesports"),
	LePlay("LePlay"),
	/**
	 * 乐视体育 TV
	 */
	LeSportsTV("LeSportsTV"),
	LetvDpkk("LetvDpkk"), 
	/**
	 * 乐视电视手机遥控
	 */
	LetvTvControl("LetvTvControl"),
	/**
	 * 乐视游戏 SDK
	 */
	LetvGameSDK("LetvGameSDK"), 
	SuperVideo("SuperVideo"),
	/**
	 * 浏览器
	 */
	IfaceBrowser("IfaceBrowser"), 
	/**电视家*/ 
	Dianshijia("Dianshijia"),
	LeTvStore("LeTvStore"),
	/**乐视体育客户端*/
	LesportsUltimateed("LesportsUltimateed");
	
	
	/**
	 * The id sent for this app; it need not equal the constant's name, as with LetvUltimate.
	 */
	private String appId;

	private AppType(String appId) {
		this.appId = appId;
	}

	
	public String getAppId(){
		return this.appId;
	}
	
	/**
	 * 判断对应的AppType是否存在
	 */
    public static boolean isExsited(String appId){
		// Compares against ids rather than constant names, so "LetvUltimate" is not found but
		// "LetvUltimateed" is; a null argument returns false.
		boolean result = false;
		for(AppType type : AppType.values()){
			if(type.getAppId().equals(appId)){
				result = true;
				break;
			}
		}
		return result;
	}
	
}
