/*
 * Holds an item id and platform string, both empty by default.
 */
package com.veltazo.mzhd.bean

class DramaCancelInfo {

    var item_id = ""
    var platform = ""

}
