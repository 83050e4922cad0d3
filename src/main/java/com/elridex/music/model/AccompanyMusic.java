/*
 * Holds one accompaniment track as Gson reads it from JSON. Most fields bind to JSON keys of the
 * same snake_case name, and the nested song and uploader objects come from the keys "music_obj"
 * and "user_obj". The class has only fields and plain getters and setters, with no checks and no
 * derived values. Any key missing from the JSON leaves its field null, or 0 for price.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class AccompanyMusic {
    private String accompany_id;//伴奏ID
    private String accompany_name;//伴奏名称
    private String accompany_name_py;//伴奏拼音
    /**
     * The URL and the file size are both kept as strings, so callers must parse the size before
     * doing any arithmetic with it.
     */
    private String accompany_url;//伴奏的文件下载地址
    private String accompany_filesize;//伴奏的文件大小
    private String accompany_word_url;//伴奏的歌词下载地址
    private String accompany_word_type;//歌词的类型
    private String status;//状态
    /**
     * price is the only numeric field. Gson accepts a number or a numeric string such as "5" here,
     * but a non-numeric value makes it throw instead of leaving 0.
     */
    private int price;//伴奏的价格
    private String createtime;//添加时间
    /**
     * The annotation, not the field name, binds this field to the "music_obj" key, so the Java
     * name can change without affecting parsing.
     */
    @SerializedName("music_obj")
    private Music music;//歌曲信息
    @SerializedName("user_obj")
    private User user;//上传者的用户信息
    public String getAccompany_id() {
        return accompany_id;
    }
    public void setAccompany_id(String accompany_id) {
        this.accompany_id = accompany_id;
    }
    public String getAccompany_name() {
        return accompany_name;
    }
    public void setAccompany_name(String accompany_name) {
        this.accompany_name = accompany_name;
    }
    public String getAccompany_name_py() {
        return accompany_name_py;
    }
    public void setAccompany_name_py(String accompany_name_py) {
        this.accompany_name_py = accompany_name_py;
    }
    public String getAccompany_url() {
        return accompany_url;
    }
    public void setAccompany_url(String accompany_url) {
        this.accompany_url = accompany_url;
    }
    public String getAccompany_filesize() {
        return accompany_filesize;
    }
    public void setAccompany_filesize(String accompany_filesize) {
        this.accompany_filesize = accompany_filesize;
    }
    public String getAccompany_word_url() {
        return accompany_word_url;
    }
    public void setAccompany_word_url(String accompany_word_url) {
        this.accompany_word_url = accompany_word_url;
    }
    public String getAccompany_word_type() {
        return accompany_word_type;
    }
    public void setAccompany_word_type(String accompany_word_type) {
        this.accompany_word_type = accompany_word_type;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public int getPrice() {
        return price;
    }
    public void setPrice(int price) {
        this.price = price;
    }
    public String getCreatetime() {
        return createtime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public Music getMusic() {
        return music;
    }
    public void setMusic(Music music) {
        this.music = music;
    }
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }
    
}
