/*
 * Serializable holder for an advertisement's title, subtitle, image address, link address and
 * target string, read and written only through plain getters and setters; BannerADBean extends it
 * with a position.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing members stops older serialized instances from reading back.
 */
public class ADBean implements Serializable {

    private String title;

    private String subtitle;

    private String imageUrl;

    private String linkUrl;

    private String target;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}
