/*
 * Holds request parameters for updating profile details: email, real name, birth date, gender and
 * two social account ids. Unlike most requests here, it has no builder and no toJSON. The caller
 * must fill the header and Params and serialize the object itself.
 */
package com.alrilio.txboss.account.util.json;

import com.alrilio.txboss.json.JSONRequestBase;

public class JSONUpdateAccountInfoRequest extends JSONRequestBase{
    private Params params = new JSONUpdateAccountInfoRequest.Params();
    public class Params{
    	private String email;
        private String userRealName;
        /**
         * Birth date is a plain string, and no format is checked here.
         */
        private String dateOfBirth;
        /**
         * An int with no range check. It stays 0 when it is never set.
         */
        private int gender;
        private String qqNumber;
        private String sinaWeibo;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getUser_real_name() {
			return userRealName;
		}

		public void setUser_real_name(String userRealName) {
			this.userRealName = userRealName;
		}

		public String getDate_of_birth() {
			return dateOfBirth;
		}

		public void setDate_of_birth(String dateOfBirth) {
			this.dateOfBirth = dateOfBirth;
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public String getQq_number() {
			return qqNumber;
		}

		public void setQq_number(String qqNumber) {
			this.qqNumber = qqNumber;
		}

		public String getSina_weibo() {
			return sinaWeibo;
		}

		public void setSina_weibo(String sinaWeibo) {
			this.sinaWeibo = sinaWeibo;
		}
	}
    public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}
}
