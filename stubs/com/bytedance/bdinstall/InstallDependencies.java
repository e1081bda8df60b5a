/** Stand-in for bdinstall's InstallDependencies (com.bytedance.bdinstall, not served): the dependency object the host set. */
package com.bytedance.bdinstall;

public final class InstallDependencies {
    private static volatile Object dependencies;

    public static Object get() {
        return dependencies;
    }

    public static void set(Object value) {
        dependencies = value;
    }
}
