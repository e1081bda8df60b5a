/*
 * Binds al.a to the type g, adding no members of its own.
 */
package com.bytedance.sdk.djx.proguard.h

class h : com.bytedance.sdk.djx.proguard.al.a<g>()
