package com.zennetra.yy.util;

/**
 * 网络请求出错，异步任务的进度参数
 */
public class WSError {
}
