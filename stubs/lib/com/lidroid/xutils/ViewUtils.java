// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: inject(Activity) fills the activity class's @ViewInject fields
// and binds its @OnClick methods (private ones included; a handler takes the clicked View).
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	public static void inject(final Activity activity) {
		Class<?> c = activity.getClass();
		for (Field f : c.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) continue;
			View v = activity.findViewById(vi.value());
			if (v == null) continue;// 没有这个id：字段保持null
			try {
				f.setAccessible(true);
				f.set(activity, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (final Method m : c.getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc == null) continue;
			m.setAccessible(true);
			for (int id : oc.value()) {
				View v = activity.findViewById(id);
				if (v != null) v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						try {
							m.invoke(activity, view);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
