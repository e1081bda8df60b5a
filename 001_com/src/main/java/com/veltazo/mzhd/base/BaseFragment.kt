/*
 * Base class for the app's fragments. The view is inflated from setLayoutId without being attached
 * to the container, then initView and initData run before the superclass onViewCreated. Like the
 * activity base, it has a lazily built loading popup and EventBus helpers. It also reports to
 * MobclickAgent in onResume and onPause and unregisters from EventBus in onDestroy.
 */
package com.veltazo.mzhd.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), View.OnClickListener {
    @LayoutRes
    abstract fun setLayoutId(): Int

    /**
     * 初始化view
     * */
    abstract fun initView()

    /**
     * 初始化数据
     * */
    abstract fun initData()

    private var loadingPopupView: LoadingPopupView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
        super.onViewCreated(view, savedInstanceState)
    }

    fun isEventBusRegisted(subscribe: Any): Boolean {
        return EventBus.getDefault().isRegistered(subscribe)
    }

    fun registerEventBus(subscribe: Any) {
        if (!isEventBusRegisted(subscribe)) {
            EventBus.getDefault().register(subscribe)
        }
    }


    fun unregisterEventBus(subscribe: Any) {
        if (isEventBusRegisted(subscribe)) {
            EventBus.getDefault().unregister(subscribe)
        }
    }

    fun showProgressDialog() {
        try {
            if (null == loadingPopupView) {
                // requireContext throws when the fragment is not attached. The catch below turns
                // that exception into a printed stack trace.
                loadingPopupView = XPopup.Builder(requireContext()).asLoading()
            }
            loadingPopupView?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissProgressDialog() {
        try {
            if (null != loadingPopupView) {
                loadingPopupView?.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    fun showDialogWithDelay() {
        showProgressDialog()
        // Shows the popup, then dismisses it 3000 ms later on the calling thread's looper, whether
        // or not anything else dismissed it first.
        Handler().postDelayed({
            dismissProgressDialog()
        }, 3000)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(requireContext())
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterEventBus(this)
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View?) {

    }
}
