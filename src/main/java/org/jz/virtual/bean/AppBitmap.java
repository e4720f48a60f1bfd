/*
 * Serializable wrapper that carries raw image bytes, letting AppInfo hold an icon inside its own
 * serialized form.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class AppBitmap implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] data = null;


	public AppBitmap (byte[] data) {
		// Keeps the caller's array reference, so later changes to that array show through getData.
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}

}
