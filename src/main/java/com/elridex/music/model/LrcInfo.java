/*
 * Carries a numeric pmid, the string pmn and lrc text, filled either through the three-argument
 * constructor or the no-argument one plus setters. It is Serializable without an explicit
 * serialVersionUID, so the JVM derives one from the class shape. Changing the members can then
 * make earlier serialized instances unreadable.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class LrcInfo implements Serializable {

    private long pmid;
    private String pmn;
    private String lrc;

    public LrcInfo(long pmid, String pmn, String lrc) {
        super();
        this.pmid = pmid;
        this.pmn = pmn;
        this.lrc = lrc;
    }

    public LrcInfo() {
        super();
    }

    public String getLrc() {
        return lrc;
    }

    public long getPmid() {
        return pmid;
    }

    public String getPmn() {
        return pmn;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public void setPmid(long pmid) {
        this.pmid = pmid;
    }

    public void setPmn(String pmn) {
        this.pmn = pmn;
    }

    @Override
    public String toString() {
        // All three values are concatenated, with nulls printed as text: LrcInfo(7, "a", null)
        // gives "pmid=7,pmn=a,lrc=null".
        return "pmid=" + pmid + ",pmn=" + pmn + ",lrc=" + lrc;
    }
}
