package com.solleno.holders;

/** One size of an ad picture. */
public class Image {
    private String size;
    private String url;

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
