/*
 * A mutable holder for what a share sends: title, text, link, image path or file, and an int share
 * type that takes ShareManager.TYPE_TEXT or TYPE_IMAGE. ShareDialogHelper fills it from string
 * resources. ShareManager reads its text and URL to build a send intent, or hands the whole object
 * to a platform ShareTask.
 */
package org.jz.virtual.share;

import java.io.File;

/**
 * 类功能描述: 相当于实体类的功能.
 */
public class ShareContent {
    public ShareManager.ShareAppName target;

    private String title;
    private String text;
    private String url;
    private String imagePath;
    private int shareType;

    private File imageFile;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImageFile(File screenShotImage) {
        this.imageFile = screenShotImage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setImagePath(String shareImagePath) {
        this.imagePath = shareImagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public File getImageFile() {
        return imageFile;
    }
}
