// Stand-in for the virtual-app engine's InstallResult: the outcome of
// VirtualCore.installPackage, as plain public fields.
package com.lody.virtual.remote;

public class InstallResult {

    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;
}
