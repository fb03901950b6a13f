package com.alvatix.susannursing.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间差计算工具类
 */

public class Big6Hours {

	/**
	 * @Title: big6Hours 
	 * @Description: 计算截止时间是否比当前时间晚至少6小时
	 * @param endTime 截止时间
	 * @return 是-> true 否-> false
	 */
	public boolean big6Hours(String endTime){

		boolean needTip = false;

		// The time part must be hyphen-separated, e.g. "yyyy-MM-dd 08-30-00"; a colon-separated
		// time fails to parse.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss"); 
		
		// 时间差
		int diff = 0;

		try {
			// 截止时间
			Date endTimeDate = sDateFormat.parse(endTime);
			// 当前时间
			Date nowTime = new Date();
			diff = (int)((endTimeDate.getTime() - nowTime.getTime()) / 1000); // 相差 -> 秒

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 6小时
		int hour6 = 3600 * 6;

		// Unparsable input leaves diff at 0, so the result is then false.
		if ( diff >= hour6) {
			needTip = true;
		}

		return needTip;
	}

	/**
	 * 获取时间差，时分秒
	 * @param endTime 截止时间
	 * @return {小时, 分钟, 秒}
	 */
	public int[] getHoursMS( String endTime ){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss"); 
		
		// 时间差
		int diff = 0;

		try {
			// 截止时间
			Date endTimeDate = sDateFormat.parse(endTime);
			// 当前时间
			Date nowTime = new Date();
			diff = (int)((endTimeDate.getTime() - nowTime.getTime()) / 1000); 
			// The sign is dropped, so 90 seconds ahead or past both give {0, 1, 30}; unparsable
			// input gives {0, 0, 0}.
			if ( diff < 0 ) {
				diff = -diff;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 获取对应小时,分,秒
		// 当前小时
		int hour = diff / 3600;
		// 当前分钟
		int minute = (diff-hour*3600) / 60;
		// 当前秒
		int second = (diff - hour*3600 - minute * 60);
		
		int[] time = {hour, minute, second};
		
		return time;
	}
}
