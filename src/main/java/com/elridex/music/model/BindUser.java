/*
 * Records one link between a row in the user table and a third-party sign-in account, with every
 * value kept as a string. It implements Serializable with a fixed serialVersionUID, so recompiling
 * does not change the stream version. Renaming or retyping fields still changes what older streams
 * restore.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class BindUser implements Serializable {
    private static final long serialVersionUID = 4118564379253397580L;
    private String id;
    private String user_id;//对应用户表
    private String client_id;//第三方授权平台
    private String sns_id;//第三方授权平台的UID
    private String sns_name;//第三方授权平台的用户名
    /**
     * The token is an ordinary non-transient field, so it is written out whenever this object is
     * serialized.
     */
    private String sns_token;//第三方授权平台的Token
    /**
     * The expiry is stored as a string, so any comparison with the current time needs the caller
     * to parse it first.
     */
    private String sns_expire_timestamp;//第三方授权Token的有效时间
    private String createtime;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getClient_id() {
        return client_id;
    }
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
    public String getSns_id() {
        return sns_id;
    }
    public void setSns_id(String sns_id) {
        this.sns_id = sns_id;
    }
    public String getSns_name() {
        return sns_name;
    }
    public void setSns_name(String sns_name) {
        this.sns_name = sns_name;
    }
    public String getSns_token() {
        return sns_token;
    }
    public void setSns_token(String sns_token) {
        this.sns_token = sns_token;
    }
    public String getSns_expire_timestamp() {
        return sns_expire_timestamp;
    }
    public void setSns_expire_timestamp(String sns_expire_timestamp) {
        this.sns_expire_timestamp = sns_expire_timestamp;
    }
    public String getCreatetime() {
        return createtime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    
    
}
