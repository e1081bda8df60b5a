/*
 * Mutable serializable record for one drama entry; every field defaults to false, zero or an empty
 * string, so none is null.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

class DramaFollowInfo :Serializable{

    var is_new: Boolean = false
    var sp_status: Int = 0
    var item_id: Long = 0
    var platform = ""

    var title = ""
    var desc = ""

    var user_set: Int = 0
    var cover :String=""

    var set_num :Int =0

    var cname :String=""


    var praised = 0

    var collected = 0

    var praise_num = ""
    var collect_num =""
    var spid = ""
}
