package com.alvatix.susannursing.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alvatix.susannursing.view.TasksCompletedView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正计时
 */
public class UpTime {

	int hour, minute, second;
	
	Timer timer;
	
	TextView hourText, minuteText;
	
	TasksCompletedView tasks_view;
	
	Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The screen is gone once its views have left the window: the timer stops with it.
			if (!hourText.isAttachedToWindow()) {
				timer.cancel();
				return;
			}
			hourText.setText(hour + "");
			minuteText.setText(minute + "");
			// Progress is the raw second, 0..59, unlike the countdown's second + 1.
			tasks_view.setProgress(second );
			
		};
	};
	
	public void upTime(int hour, int minute, int second ,TextView hourText, TextView minuteText, TasksCompletedView tasks_view){
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.hourText = hourText;
		this.minuteText = minuteText;
		this.tasks_view = tasks_view;
		
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new Task(), 1000, 1000);
	}
	
	class Task extends TimerTask{

		@Override
		public void run() {
			// Carries into minutes at 59 seconds and into hours at 59 minutes; hour has no upper
			// limit and this Task never cancels the timer (the handler does when the screen is gone).
			if (second == 59){
				
				if (minute == 59) {
					
						hour++;
						minute = 0;
						second = 0;

				} else {
					minute++;
					second = 0;
				}
				
			} else {
				second++;
			}
			
			handle.sendMessage(new Message());
		}
		
	}
}
