/*
 * Kinds of action a share item triggers when chosen in the share grid.
 */
package org.jz.virtual.share;

public enum AcitonType {
    SHARE,
    COPY,
    MORE
}
