/*
 * Holds a user profile as sixteen string fields with plain getters and setters. No value is
 * checked, converted or defaulted, so every field starts null and returns exactly the text a
 * caller last set. Because each field is plain text, a caller filling the bean must already have
 * formatted dates, numbers and codes the way the receiver expects.
 */
package com.elvomex.l30band.model;

/**
 * The profile sent to the server by set_user_info, serialised to JSON (userInfo).
 */
public class LoginBean {
	private String userId;
	private String userName;
	private String birthDay;
	private String gender;
	/**
	 * Height and weight are stored as text beside separate unit fields, so a caller must set each
	 * unit together with its value; nothing here converts between units or checks that they match.
	 */
	private String height;
	private String heightUnit;
	private String weight;
	private String weightUnit;
	private String nickName;
	private String telphone;
	private String email;
	private String imgUrl;
	private String QQ;
	private String weibo;
	private String city;
	private String countryCode;

	/**
	 * Each getter returns the field as stored, including null when it was never set, so callers
	 * reading a partly filled bean must handle nulls themselves.
	 */
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeightUnit() {
		return heightUnit;
	}
	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getWeightUnit() {
		return weightUnit;
	}
	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String QQ) {
		this.QQ = QQ;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
