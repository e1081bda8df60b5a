/** Stand-in for bdinstall's InstallConfig (com.bytedance.bdinstall, not served): handed to collectors, nothing read. */
package com.bytedance.bdinstall;

public class InstallConfig {
}
