/*
 * Adds an int position to ADBean and declares TYPE_IMAGE (0) and TYPE_TEXT (1), which no field of
 * this class stores.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class BannerADBean extends ADBean implements Serializable {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
