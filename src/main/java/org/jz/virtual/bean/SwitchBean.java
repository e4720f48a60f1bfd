/*
 * Serializable named switch holding an int state and a long timestamp in public fields.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class SwitchBean implements Serializable {
    public String name;
    public int state;
    public long timestamp;
}
