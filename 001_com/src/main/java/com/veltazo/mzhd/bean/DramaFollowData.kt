/*
 * Serializable wrapper around a mutable list that starts empty rather than null.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

class DramaFollowData :Serializable{

    var data = mutableListOf<DramaFollowInfo>()


}
