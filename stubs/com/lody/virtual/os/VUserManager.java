// Stand-in for the virtual-app engine's VUserManager: the engine here has a single user,
// user 0, and this class only reports that user's name.
package com.lody.virtual.os;

public class VUserManager {

    private static final VUserManager INSTANCE = new VUserManager();

    // Name of the engine's only user, user 0.
    private final String userName = "User 0";

    public static VUserManager get() {
        return INSTANCE;
    }

    public String getUserName() {
        return userName;
    }
}
