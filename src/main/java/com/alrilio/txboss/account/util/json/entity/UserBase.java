/*
 * Holds a user's profile details as a plain mutable bean with one getter and one setter per field
 * and no validation. Unlike the User record, the registering app id and channel here are ints. The
 * date of birth and register time stay as unparsed strings. Gender is an int whose values the code
 * does not constrain.
 */
package com.alrilio.txboss.account.util.json.entity;

public class UserBase {
    private String email;
    private String userRealName;
    private String dateOfBirth;
    /**
     * gender, registerAppId and registerAppChannel read as 0 until set, since int fields cannot be
     * null.
     */
    private int gender;
    private int registerAppId;
    private int registerAppChannel;
    private String registerTime;
    private String qqNumber;
    private String sinaWeibo;

    public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRegisterAppId() {
		return registerAppId;
	}

	public void setRegisterAppId(int registerAppId) {
		this.registerAppId = registerAppId;
	}

	public int getRegisterAppChannel() {
		return registerAppChannel;
	}

	public void setRegisterAppChannel(int registerAppChannel) {
		this.registerAppChannel = registerAppChannel;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getQqNumber() {
		return qqNumber;
	}

	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
	}

	public String getSinaWeibo() {
		return sinaWeibo;
	}

	public void setSinaWeibo(String sinaWeibo) {
		this.sinaWeibo = sinaWeibo;
	}

}
