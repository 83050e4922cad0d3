/*
 * One image entry, used by contest cover lists and album lists, with its URLs, ID, dimensions and
 * view count all kept as strings. It is Serializable with a fixed serialVersionUID, so its stream
 * version stays the same across recompiles as long as the fields stay compatible.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class ImageBean implements Serializable{

    private static final long serialVersionUID = 6672993241199867274L;
    private String url;
    private String id;
    private String source_url;
    /**
     * Width and height are strings, so layout maths needs parsing first. For example, "640" and
     * "480" parse to an aspect ratio of 640/480 ≈ 1.33.
     */
    private String width;
    private String height;
    private String view_count; // 显示次数

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getSource_url() {
        return source_url;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getView_count() {
        return view_count;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }


    public void setWidth(String width) {
        this.width = width;
    }


    public void setHeight(String height) {
        this.height = height;
    }


    public void setView_count(String view_count) {
        this.view_count = view_count;
    }


}
