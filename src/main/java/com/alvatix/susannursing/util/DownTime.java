/*
 * Counts down from a given hour, minute and second, one step per second on a Timer thread. The
 * timer thread only changes the counter fields, then posts an empty Message; the Handler, tied to
 * the looper of the thread that created this object, updates the views.
 */
package com.alvatix.susannursing.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alvatix.susannursing.view.TasksCompletedView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时
 */
public class DownTime {

	int hour, minute, second;
	
	Timer timer;
	
	TextView hourText, minuteText;
	
	TasksCompletedView tasks_view;
	
	Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			hourText.setText(hour + "");
			minuteText.setText(minute + "");
			tasks_view.setProgress(second + 1 );
			
		};
	};
	
	public void downTime(int hour, int minute, int second ,TextView hourText, TextView minuteText, TasksCompletedView tasks_view){
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.hourText = hourText;
		this.minuteText = minuteText;
		this.tasks_view = tasks_view;
		
		timer = new Timer();
		timer.schedule(new Task(), 1000, 1000);
	}
	
	class Task extends TimerTask{

		@Override
		public void run() {
			// At 0:0:0 the timer is cancelled, but a message is still sent, so the final zero is
			// shown.
			if (second == 0){
				
				if (minute == 0) {
					
					if (hour == 0) {
						timer.cancel();
					} else {
						
						hour--;
						minute = 59;
						second = 59;
					}
					
				} else {
					minute--;
					second = 59;
				}
				
			} else {
				second--;
			}
			
			handle.sendMessage(new Message());
		}
		
	}
}
