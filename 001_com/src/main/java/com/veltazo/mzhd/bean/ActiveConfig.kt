/*
 * One process-wide mutable record, shared by every caller that reads or writes these fields.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

object ActiveConfig :Serializable{
    var state: Int =-1
    var installPkg :String =""
    var appName :String =""
    var clickTime :Long =0
    var isSupering :Boolean =false
    /**
     * Sets all five fields back to the same defaults they are declared with, so state returns to
     * -1.
     */
    fun reset(){
        state=-1
        installPkg=""
        appName=""
        clickTime=0
        isSupering=false
    }
}
