/*
 * Holds a set of string settings, mostly addresses, plus a remark and two school identifiers, each
 * reached through a plain getter and setter pair. There is no logic: nothing is validated,
 * trimmed, defaulted or built from another field. Each value is null until its setter runs and
 * then stays exactly as last set. The fields carry no access modifier, so other classes in this
 * package can read or assign them directly, bypassing the accessors. The class is not
 * Serializable.
 */
package xzd.xiaozhida.com.bean;

/**
 * fileName：URL.java
 * des：url形参
 */
public class URL {
	//the root_url
	String baseUrl;
	/**
	 * Like baseUrl above, apiUrl and smsUrl are independent strings; setting baseUrl does not fill
	 * in or change them.
	 */
	String apiUrl;
	String smsUrl;
	// login url
	String loginUrl;
	// more url
	String favourUrl;
	//mykq
	String paiKiUrl;
	String picsUrl;
	String stuPicsUrl;
	//chart url
	String picsQryUrl;
	String chartPicsUrl;
	String picKaoDscUrl;
	//confirm query
	String qingJiaPiJiaUrl;
	//kaoping url
	String webEvaluateUrl;
	//oa url
	String oaUrl;
	String daiBanGongWenUrl;
	
	String scoreUrl;
	//kaopingquery url
	String kaoPingQueryUrl;
	//gonggaotongzhi url
	String gonggaotongzhiUrl;
	//attend query url
	String attendQueryUrl;
	//update server url
	String updateServerUrl;
	//img_head
	String picHead;
	/**
	 * attachmentUrl and remark are held the same way as the others: any string, including null or
	 * empty, is kept exactly as given.
	 */
	String attachmentUrl;
	String remark;
	//课程表url
	String schoolCalenda;
	//通讯录
	String famschinterUrl;
	//客户编号
	String school_id;
	//客户url编号
	String school_url_id;
	
	/**
	 * Returns the stored string itself, or null if setSchool_url_id has not been called; no
	 * fallback to school_id is applied.
	 */
	public String getSchool_url_id() {
		return school_url_id;
	}
	/**
	 * Overwrites the previous value unconditionally; passing null clears it.
	 */
	public void setSchool_url_id(String school_url_id) {
		this.school_url_id = school_url_id;
	}
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
	public String getFamschinterUrl() {
		return famschinterUrl;
	}
	public void setFamschinterUrl(String famschinterUrl) {
		this.famschinterUrl = famschinterUrl;
	}
	public String getSchoolCalenda() {
		return schoolCalenda;
	}
	public void setSchoolCalenda(String schoolCalenda) {
		this.schoolCalenda = schoolCalenda;
	}
	public String getAttachmentUrl() {
		return attachmentUrl;
	}
	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
	public String getUpdateServerUrl() {
		return updateServerUrl;
	}
	public void setUpdateServerUrl(String updateServerUrl) {
		this.updateServerUrl = updateServerUrl;
	}
	public String getAttendQueryUrl() {
		return attendQueryUrl;
	}
	public void setAttendQueryUrl(String attendQueryUrl) {
		this.attendQueryUrl = attendQueryUrl;
	}
	public String getGonggaotongzhiUrl() {
		return gonggaotongzhiUrl;
	}
	public void setGonggaotongzhiUrl(String gonggaotongzhiUrl) {
		this.gonggaotongzhiUrl = gonggaotongzhiUrl;
	}
	public String getKaoPingQueryUrl() {
		return kaoPingQueryUrl;
	}
	public void setKaoPingQueryUrl(String kaoPingQueryUrl) {
		this.kaoPingQueryUrl = kaoPingQueryUrl;
	}
	public String getScoreUrl() {
		return scoreUrl;
	}
	public void setScoreUrl(String scoreUrl) {
		this.scoreUrl = scoreUrl;
	}
	public String getOaUrl() {
		return oaUrl;
	}
	public void setOaUrl(String oaUrl) {
		this.oaUrl = oaUrl;
	}
	public String getDaiBanGongWenUrl() {
		return daiBanGongWenUrl;
	}
	public void setDaiBanGongWenUrl(String daiBanGongWenUrl) {
		this.daiBanGongWenUrl = daiBanGongWenUrl;
	}
	public String getWebEvaluateUrl() {
		return webEvaluateUrl;
	}
	public void setWebEvaluateUrl(String webEvaluateUrl) {
		this.webEvaluateUrl = webEvaluateUrl;
	}
	public String getQingJiaPiJiaUrl() {
		return qingJiaPiJiaUrl;
	}
	public void setQingJiaPiJiaUrl(String qingJiaPiJiaUrl) {
		this.qingJiaPiJiaUrl = qingJiaPiJiaUrl;
	}
	public String getPicKaoDscUrl() {
		return picKaoDscUrl;
	}
	public void setPicKaoDscUrl(String picKaoDscUrl) {
		this.picKaoDscUrl = picKaoDscUrl;
	}
	public String getPicsQryUrl() {
		return picsQryUrl;
	}
	public void setPicsQryUrl(String picsQryUrl) {
		this.picsQryUrl = picsQryUrl;
	}
	public String getChartPicsUrl() {
		return chartPicsUrl;
	}
	public void setChartPicsUrl(String chartPicsUrl) {
		this.chartPicsUrl = chartPicsUrl;
	}
	public String getStuPicsUrl() {
		return stuPicsUrl;
	}
	public void setStuPicsUrl(String stuPicsUrl) {
		this.stuPicsUrl = stuPicsUrl;
	}
	public String getPicsUrl() {
		return picsUrl;
	}
	public void setPicsUrl(String picsUrl) {
		this.picsUrl = picsUrl;
	}
	public String getApiUrl() {
		return apiUrl;
	}
	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
	public String getSmsUrl() {
		return smsUrl;
	}
	public void setSmsUrl(String smsUrl) {
		this.smsUrl = smsUrl;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	public String getFavourUrl() {
		return favourUrl;
	}
	public void setFavourUrl(String favourUrl) {
		this.favourUrl = favourUrl;
	}
	public String getPaiKiUrl() {
		return paiKiUrl;
	}
	public void setPaiKiUrl(String paiKiUrl) {
		this.paiKiUrl = paiKiUrl;
	}
	/**
	 * Returns baseUrl as stored; no getter here prefixes its result with it, so callers get each
	 * address exactly as it was set.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}
	/**
	 * Changes only baseUrl; the other address fields keep their earlier values rather than being
	 * rebuilt from the new base.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	/**
	 * picHead is returned unchanged; nothing here joins it with an image name.
	 */
	public String getPicHead() {
		return picHead;
	}
	public void setPicHead(String picHead) {
		this.picHead = picHead;
	}
	public String getRemark() {
		return remark;
	}
	/**
	 * Stores the remark without any length or content check.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
