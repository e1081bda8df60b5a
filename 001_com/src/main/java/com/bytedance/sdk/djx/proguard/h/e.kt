/*
 * Binds al.a to a map of Any keys to Any values, adding nothing else.
 */
package com.bytedance.sdk.djx.proguard.h

class e : com.bytedance.sdk.djx.proguard.al.a<Map<Any, Any>>()
