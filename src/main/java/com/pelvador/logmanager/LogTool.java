package com.pelvador.logmanager;

import com.pelvador.datareport.Utils.SystemTool;

/**
 * 日志上报取设备信息,与数据上报相同
 */
public class LogTool extends SystemTool {
}
