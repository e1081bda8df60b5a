package com.veltazo.mzhd

/**
 * 底部Tab对应的H5页面地址（TaskFragment / InviteFragment / MineFragment 加载）
 */

/** 福利任务页 */
const val WEB_TASK_URL = "https://app.example/welfare"

/** 邀请页 */
const val WEB_INVITE_URL = "https://app.example/invite"

/** 我的页 */
const val WEB_MINE_URL = "https://web.example/mine"
