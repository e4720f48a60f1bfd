/*
 * Serializable promotion entry with title, url, type, priority and a long start time in public
 * fields.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class PromotionBean implements Serializable {

    public String title;

    public String url;

    public int type;

    public int priority;

    public long startTime;

}
