package com.veltazo.mzhd.utils.eventbus

/**
 * EventBus消息：type区分事件，message为附带内容
 */
class MessageEvent(var type: Int, var message: String?)
