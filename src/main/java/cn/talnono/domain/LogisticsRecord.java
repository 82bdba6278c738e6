/*
 * Carries one tracking entry as two strings, a station text and its time, with no parsing or
 * validation.
 */
package cn.talnono.domain;

/** 物流信息 */
public class LogisticsRecord {

	
	private String AcceptStation;//操作状态
	private String AcceptTime;//操作时间
	public String getAcceptStation() {
		return AcceptStation;
	}
	public void setAcceptStation(String acceptStation) {
		AcceptStation = acceptStation;
	}
	public String getAcceptTime() {
		return AcceptTime;
	}
	public void setAcceptTime(String acceptTime) {
		AcceptTime = acceptTime;
	}
	
	
}
