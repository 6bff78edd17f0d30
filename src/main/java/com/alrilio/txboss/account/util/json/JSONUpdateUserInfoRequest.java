/*
 * Builds the request with cmdid 1007, which sends profile details under params. Callers chain
 * Builder setters into the single request the builder owns. setUserInfo copies all six profile
 * fields at once from a UserBase. toJSON then stamps the time and serializes with fastjson, with
 * no bracket handling. The builder keeps its request after toJSON, so a second call serializes the
 * same values again with a newer time.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.util.json.entity.UserBase;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONUpdateUserInfoRequest extends JSONRequestBase{
    private Params params = new Params();
    /**
     * fastjson takes key names from the getters. The keys are therefore email, user_real_name,
     * date_of_birth, gender, qq_number and sina_weibo, not the camel-case field names.
     */
    public class Params{
		
    	private String email;
        private String userRealName;
        private String dateOfBirth;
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

	public static class Builder{
        /**
         * Created once per builder, with apiVersion and cmdid set in the constructor before any
         * other setter runs.
         */
        private JSONUpdateUserInfoRequest jsonRequest = new JSONUpdateUserInfoRequest();

        public Builder(){
            jsonRequest.setApiVersion("V2.0");
            jsonRequest.setCmdid(1007);
        }

        public Builder setTxid(int txid){
            jsonRequest.setTxid(txid);
            return this;
        }

        public Builder setEid(int eid){
            jsonRequest.setEid(eid);
            return this;
        }

        public Builder setToken(String token){
            jsonRequest.setToken(token);
            return this;
        }

        public Builder setUserInfo(UserBase userInfo){
           // Copies all six fields in one go, so a later call overwrites every one of them. A null
           // userInfo throws NullPointerException at the first getter, before any field changes.
           jsonRequest.getParams().setEmail(userInfo.getEmail());
           jsonRequest.getParams().setUser_real_name(userInfo.getUserRealName());
           jsonRequest.getParams().setDate_of_birth(userInfo.getDateOfBirth());
           jsonRequest.getParams().setGender(userInfo.getGender());
           jsonRequest.getParams().setQq_number(userInfo.getQqNumber());
           jsonRequest.getParams().setSina_weibo(userInfo.getSinaWeibo());

            return this;
        }

        public String toJSON(){
            // The time is taken when toJSON runs, so each call carries a fresh value.
            jsonRequest.setTimestamp(System.currentTimeMillis());
            return JSON.toJSONString(jsonRequest);
        }
    }
}
