/*
 * Serializable holder for a token, a point count and a trace id.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

class KeyData : Serializable {
    var token :String=""
    var point :Int=0
    var trace_id :String=""
}
