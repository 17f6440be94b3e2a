package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.log.model.common.App;

/**
 * 日志比较：应用
 * 
 *
 */
public class LogApp extends App implements Serializable {

	private static final long serialVersionUID = 329906770577674420L;
	
    
	/**
	 * 应用日志比较
	 * 
	 * @deprecated 已废弃
	 * @param preList 原始数据
	 * @param afterList caozuo后数据
	 * @return 空集合
	 */
	@Deprecated
	public static List<LogApp> logCompare(List<LogApp> preList, List<LogApp> afterList) {
    	// Always returns a new empty list regardless of preList and afterList.
    	return new ArrayList<>(0);
	}

}
