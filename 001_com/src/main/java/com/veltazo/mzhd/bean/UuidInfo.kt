/*
 * Serializable holder for one device string, empty by default.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

class UuidInfo : Serializable {
     var device :String = "";
}
