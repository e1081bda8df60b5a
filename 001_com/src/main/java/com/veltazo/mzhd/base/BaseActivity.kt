/*
 * Provides the shared lifecycle for the app's activities. onCreate inflates the subclass layout,
 * applies status-bar styling, registers with AppManager, and then calls initView and intData, in
 * that order. onDestroy removes the AppManager entry and drops any EventBus subscription, while
 * onResume and onPause report to MobclickAgent. The class also offers a lazily built loading
 * popup, fragment transaction helpers, and an EasyPermissions flow that ends in
 * onPermissionSuccess or onPermissionFail.
 */
package com.veltazo.mzhd.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.umeng.analytics.MobclickAgent
import com.veltazo.mzhd.utils.AppManager
import com.veltazo.mzhd.utils.statusbar.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 功能：activity基类
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private var loadingPopupView: LoadingPopupView? = null
    /**
     * setStatusBar() reads these flags. onCreate applies them with their defaults (no fit, dark
     * text), and the two-argument overload changes them.
     */
    protected var isFit = false
    protected var isDark = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        setStatusBar()
        AppManager.getAppManager()?.addActivity(this)
        // Assigned before initView and intData so both can use mContext.
        this@BaseActivity.mContext = this
        initView()
        intData()
    }

    /**
     * The popup is built on first use and reused afterwards. Any exception while building or
     * showing it is printed, not thrown.
     */
    fun showProgressDialog() {
        try {
            if (null == loadingPopupView) {
                loadingPopupView = XPopup.Builder(this@BaseActivity).asLoading()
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

    /**
     * This is lateinit, so reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context

    @LayoutRes
    abstract fun setLayoutId(): Int

    /**
     * 初始化view
     **/
    abstract fun initView()

    /**
     * 初始化数据
     * */
    abstract fun intData()
    override fun onClick(v: View?) {}
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Because of this call, subclasses that use registerEventBus(this) need no matching
            // teardown. The isRegistered check inside makes the call a no-op when nothing was
            // registered.
            unregisterEventBus(this)
            AppManager.getAppManager()?.removeActivity(this)
        } catch (e: Exception) {
        }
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


    /**
     * Runs func on a fresh transaction and commits whatever transaction func returns, e.g.
     * supportFragmentManager.inTransaction { add(id, f) }.
     */
    fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {

        beginTransaction().func().commit()
    }

    fun addFragment(fragment: Fragment, frameId: Int, tag: String) {
        supportFragmentManager.beginTransaction().add(frameId, fragment, tag).commit()

    }

    fun replaceFragment(fragment: Fragment, frameId: Int) {
        supportFragmentManager.beginTransaction().replace(frameId, fragment).commit()
    }

    fun getFragmentByTag(frameTag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(frameTag)
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().show(fragment).commit()
    }
    fun hideFragment(fragment: Fragment?) {
        if (fragment != null) supportFragmentManager.beginTransaction().hide(fragment).commit()
    }

    /**
     * Stores the flags and then reruns all three StatusBarUtil steps, so a subclass can restyle
     * the status bar after onCreate.
     */
    open fun setStatusBar(isfit: Boolean = true, isdark: Boolean = true) {
        this.isFit = isfit
        this.isDark = isdark
        setStatusBar()
    }

    fun setStatusBar() {
        try {
            StatusBarUtil.setRootViewFitsSystemWindows(this, isFit)
            StatusBarUtil.setTranslucentStatus(this)
            StatusBarUtil.setStatusBarDarkTheme(this, isDark)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 请求权限
     *
     * @param permission 需要申请的权限
     */
    protected fun requestPermission(permission: Array<String>) {
        // If every permission is already held, success is reported at once and no dialog appears.
        // Otherwise the system request goes out under PERMISSION_CODE, and the answer comes back
        // through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, *permission)) {
            onPermissionSuccess()
        } else {
            EasyPermissions.requestPermissions(this, "为了正常使用，需要获取以下权限", PERMISSION_CODE, *permission)
        }
    }

    /**
     * 申请权限后的回调
     * @param requestCode 请求码
     * @param permissions 结果
     * @param grantResults 结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions split the result into onPermissionsGranted and
        // onPermissionsDenied. With a partial grant, both callbacks are called.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        onPermissionSuccess()
    }

    protected open fun onPermissionFail() {}
    protected open fun onPermissionSuccess() {}
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // If any permission is permanently denied, the app-settings dialog opens in place of
        // onPermissionFail.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 引导用户至设置页手动授权
            AppSettingsDialog.Builder(this).build().show()
        } else {
            // 用户拒绝权限请求
            onPermissionFail()
        }
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    companion object {
        //权限请求码
        const val PERMISSION_CODE = 1
    }
}
