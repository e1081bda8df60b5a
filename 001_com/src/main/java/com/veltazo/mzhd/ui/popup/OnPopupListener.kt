/*
 * Click callbacks for the popups: onNext for the main action, onClose for closing.
 */
package com.veltazo.mzhd.ui.popup

interface OnPopupListener {

   fun onNext()

   fun onClose()
}
