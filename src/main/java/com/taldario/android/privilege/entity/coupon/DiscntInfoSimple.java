/*
 * Carries a coupon record as nullable fields and is written to JSON without nulls. Every member is
 * a plain accessor except getDiDesc. On each read, getDiDesc cleans markup, entities and stray
 * commas out of the description and stores the result back in the field, so later reads start from
 * the already cleaned text. diSm also feeds that cleanup, because a positive value cuts the
 * description at a marker.
 */
package com.taldario.android.privilege.entity.coupon;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/*
 *卡券实体类
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DiscntInfoSimple {
	private String docId;
	/**
	 * Null or zero leaves the description whole; only a positive value triggers the marker cut in
	 * getDiDesc.
	 */
	private Integer diSm;
	private Double diY;
	private Integer diDianpingNum;
	private String diDesc;
	private String diTag;
	private String diAddr;
	private Integer diClick;
	private Integer diId;
	private String diPlace;
	private Integer diCity;
	private String diPoiDesc;
	private String diTitle;
	private Double diX;
	private String dfName;
	private String diExpdate;
	private String diShowpic;
	private String diStartdate;
	private Integer diPrinted;
	private Integer diDistrict;
	private Integer dfId;

	public Integer getDiSm() {
		return diSm;
	}

	public void setDiSm(Integer diSm) {
		this.diSm = diSm;
	}

	public Integer getDiDianpingNum() {
		return diDianpingNum;
	}

	public void setDiDianpingNum(Integer diDianpingNum) {
		this.diDianpingNum = diDianpingNum;
	}

	public String getDiPoiDesc() {
		return diPoiDesc;
	}

	public void setDiPoiDesc(String diPoiDesc) {
		this.diPoiDesc = diPoiDesc;
	}

	public Integer getDiId() {
		return diId;
	}

	public void setDiId(Integer diId) {
		this.diId = diId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public Integer getDiClick() {
		return diClick;
	}

	public void setDiClick(Integer diClick) {
		this.diClick = diClick;
	}

	public Integer getDfId() {
		return dfId;
	}

	public void setDfId(Integer dfId) {
		this.dfId = dfId;
	}

	public String getDfName() {
		return dfName;
	}

	public void setDfName(String dfName) {
		this.dfName = dfName;
	}

	public Integer getDiCity() {
		return diCity;
	}

	public void setDiCity(Integer diCity) {
		this.diCity = diCity;
	}

	public String getDiTitle() {
		return diTitle;
	}

	public void setDiTitle(String diTitle) {
		this.diTitle = diTitle;
	}

	public String getDiAddr() {
		return diAddr;
	}

	public void setDiAddr(String diAddr) {
		this.diAddr = diAddr;
	}

	public String getDiPlace() {
		return diPlace;
	}

	public void setDiPlace(String diPlace) {
		this.diPlace = diPlace;
	}

	public Double getDiX() {
		return diX;
	}

	public void setDiX(Double diX) {
		this.diX = diX;
	}

	public Double getDiY() {
		return diY;
	}

	public void setDiY(Double diY) {
		this.diY = diY;
	}

	public String getDiDesc() {
		// A null description is returned as null, and every step inside this block assumes text is
		// present.
		if (diDesc != null) {
			// 去除html标签
			diDesc = diDesc.replaceAll("\\r\\n", "").replaceAll("<br />", "\n").replaceAll("<(S*?)[^>]*>.*?|<.*? />", "").replaceAll("&nbsp;", "");// 去除空格；
			// For a positive diSm, only the text before the first marker is kept. A split with a
			// limit of 2 always yields at least one piece, which is the whole text when no marker
			// appears.
			if(diSm!=null&&diSm>0){//短信优惠劵的特殊处理；
				diDesc=diDesc.split("---888citysms888---", 2)[0];
				if(diDesc==null)
					diDesc="";
			}
			// A run of two or more commas is removed outright, so "a,,b" becomes "ab". Remaining
			// entities such as "&amp;" are deleted.
			diDesc = diDesc.trim().replaceAll(",{2,}","").replaceAll("&\\w*;", "");//去除首尾空格，去除两个以上的逗号,其他html转义符号；
			// Only one leading and one trailing comma are removed, so ",a,b," becomes "a,b";
			// single commas inside the text stay.
			if(diDesc.startsWith(",")){//去除头尾逗号
				diDesc=diDesc.substring(1);
			}
			if(diDesc.endsWith(",")){
				diDesc=diDesc.substring(0,diDesc.length()-1);
			}
		}
		return diDesc;
	}

	public void setDiDesc(String diDesc) {
		this.diDesc = diDesc;
	}

	public String getDiExpdate() {
		return diExpdate;
	}

	public void setDiExpdate(String diExpdate) {
		this.diExpdate = diExpdate;
	}

	public String getDiStartdate() {
		return diStartdate;
	}

	public void setDiStartdate(String diStartdate) {
		this.diStartdate = diStartdate;
	}

	public Integer getDiPrinted() {
		return diPrinted;
	}

	public void setDiPrinted(Integer diPrinted) {
		this.diPrinted = diPrinted;
	}

	public Integer getDiDistrict() {
		return diDistrict;
	}

	public void setDiDistrict(Integer diDistrict) {
		this.diDistrict = diDistrict;
	}

	public String getDiTag() {
		return diTag;
	}

	public void setDiTag(String diTag) {
		this.diTag = diTag;
	}

	public String getDiShowpic() {
		return diShowpic;
	}

	public void setDiShowpic(String diShowpic) {
		this.diShowpic = diShowpic;
	}

}
