/*
 * Builds a ViewModel from the class given by providerVMClass, registers it as a lifecycle
 * observer, and watches its error and finish LiveData to dismiss the progress dialog and call the
 * error hooks.
 */
package com.veltazo.mzhd.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veltazo.mzhd.utils.toast

abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {

    @get:JvmName("viewModelValue")
    lateinit var viewModel: VM
        protected set

    fun getViewModel(): VM = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The ViewModel is set before super.onViewCreated so setup there can use it, and it is
        // observed after.
        initVM()
        super.onViewCreated(view, savedInstanceState)
        startObserve()
    }

    private fun initVM() {
        providerVMClass()?.let {
            viewModel = ViewModelProviders.of(this).get(it)
            lifecycle.addObserver(viewModel)
        }
    }

    /**
     * Subclasses must return a class here, because startObserve reads viewModel and fails if it
     * was never assigned.
     */
    open fun providerVMClass(): Class<VM>? = null

    open fun startObserve() {
        viewModel.errorLD.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
            error()
            requestError(it)
        })
        viewModel.finishLD.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
        })
    }

    open fun requestError(it: Exception?) {
        // Only ToastException messages reach the user.
        if (it is BaseRepository.ToastException) {
            context!!.toast("${it.message}")
        }

    }

    open fun error() {}

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Guards the case where providerVMClass returned null.
            if (::viewModel.isInitialized) {
                lifecycle.removeObserver(viewModel)
            }
        } catch (e: Exception) {
        }

    }
}
