/*
 * Serializable record where only cover_url may be null; the other fields default to zero.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

class DramaNumInfo :Serializable{
    var dramaId :Long=0
    var cover_url: String? =null
    var index :Int =0
}
