package com.ralterel.leting.leplayer.model;

/**
 * A playable item: a direct URL, or the Letv ids (mid, vid, cp id) that CmPlayer resolves.
 */
public class LTItem {
    private String url;
    private String mid;
    private String vid;
    private String cpid;

    public LTItem(String url, String mid, String vid, String cpid) {
        this.url = url;
        this.mid = mid;
        this.vid = vid;
        this.cpid = cpid;
    }

    public String getUrl() {
        return url;
    }

    public String getMid() {
        return mid;
    }

    public String getVid() {
        return vid;
    }

    public String getCpid() {
        return cpid;
    }

    public String getRealUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LTItem{url=" + url + ", mid=" + mid + ", vid=" + vid + ", cpid=" + cpid + "}";
    }
}
