/** Stand-in for bdinstall's InstallEnvironment (com.bytedance.bdinstall, not served): handed to collectors, nothing read. */
package com.bytedance.bdinstall;

public class InstallEnvironment {
}
