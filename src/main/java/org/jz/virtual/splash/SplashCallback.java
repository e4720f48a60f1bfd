/*
 * Single callback a splash invokes when it finishes.
 */
package org.jz.virtual.splash;

/**
 * 结束回调
 */
public interface SplashCallback {

    public void onFinished();

}
