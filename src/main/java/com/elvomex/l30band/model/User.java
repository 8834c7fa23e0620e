/*
 * Keeps the account as plain text. Each field starts out null and changes only through its setter,
 * and nothing here checks, parses or converts a value. Height and weight therefore stay strings,
 * each stored beside its own unit field.
 */
package com.elvomex.l30band.model;

/**
 * The logged-in user: the server's account fields (all Strings) and the access token.
 * userId stays null until a log-in fills it.
 */
public class User {
	private String id;
	private String userId;
	private String name;
	private String email;
	private String passWord;
	private String gendar;
	private String birthday;
	private String height;
	private String height_unit;
	private String weight;
	private String weight_unit;
	/**
	 * The token is carried as given and stays set until setAccess_token replaces it; nothing in
	 * this class clears it.
	 */
	private String access_token;
	/**
	 * This field has a setter but no getter, so nothing reads it back, and a mapper that
	 * serializes through getters, as Jackson does by default, leaves it out.
	 */
	private String last_syn_time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public String getGendar() {
		return gendar;
	}
	public void setGendar(String gendar) {
		this.gendar = gendar;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	/**
	 * Under Jackson's default naming, getters like this one give JSON keys that keep the
	 * underscore: height_unit, weight_unit and access_token.
	 */
	public String getHeight_unit() {
		return height_unit;
	}
	public void setHeight_unit(String height_unit) {
		this.height_unit = height_unit;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getWeight_unit() {
		return weight_unit;
	}
	public void setWeight_unit(String weight_unit) {
		this.weight_unit = weight_unit;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setLast_syn_time(String last_syn_time) {
		this.last_syn_time = last_syn_time;
	}
}
