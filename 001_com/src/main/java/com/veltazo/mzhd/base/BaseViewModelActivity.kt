/*
 * Base activity that creates its view model before the parent onCreate runs, then observes the
 * view model's error and finish events. Both events close the progress dialog, and errors also go
 * to the overridable error and requestError hooks. Subclasses choose the view model class through
 * providerVMClass; returning null leaves viewModel uninitialized.
 */
package com.veltazo.mzhd.base

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veltazo.mzhd.utils.toast

/**
 * 带ViewModel的activity基类：viewModel在initView之前创建
 */
abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var viewModel: VM
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        initVM()
        super.onCreate(savedInstanceState)
        // Called after the parent onCreate, so observers are attached once the base setup has
        // finished.
        startObserve()
    }

    private fun initVM() {
        // With a null class, viewModel stays uninitialized and each later use is guarded by
        // isInitialized.
        providerVMClass()?.let {
            viewModel = ViewModelProviders.of(this).get(it)
            lifecycle.addObserver(viewModel)
        }
    }

    open fun providerVMClass(): Class<VM>? = null

    open fun startObserve() {
        // Without this guard, reading an uninitialized viewModel would throw.
        if (!::viewModel.isInitialized) return
        viewModel.errorLD.observe(this, Observer {
            dismissProgressDialog()
            error()
            requestError(it)
        })
        viewModel.finishLD.observe(this, Observer {
            dismissProgressDialog()
        })
    }

    open fun requestError(it: Exception?) {
        // Only ToastException messages are shown. Other errors are silent unless a subclass
        // overrides this method.
        if (it is BaseRepository.ToastException) {
            toast("${it.message}")
        }
    }

    open fun error() {}

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (::viewModel.isInitialized) {
                lifecycle.removeObserver(viewModel)
            }
        } catch (e: Exception) {
        }
    }
}
