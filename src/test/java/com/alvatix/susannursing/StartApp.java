/*
 * Runs the launch path with native graphics on a fixed 360x640 dp mdpi screen. It follows
 * StartActivity to the guide, if shown, then to the home screen. show prints each screen's visible
 * texts and saves a PNG of it under target/screens.
 */
package com.alvatix.susannursing;

import static com.alvatix.susannursing.AppDriver.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allthelucky.common.view.ImageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (see README): runs the app from its launcher screen, printing and saving each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		server();
		Activity screen = open(StartActivity.class);
		show(screen, "start");
		screen = next();
		// The guide appears only on a first launch; otherwise next() has already returned the home
		// screen.
		if (screen instanceof FirstActivity) {
			ImageIndicatorView pages = screen.findViewById(R.id.view);
			for (int i = 0; i < pages.getTotalCount(); i++) {
				pages.setCurrentItem(i);
				show(screen, "first-page" + (i + 1));
			}
			// By now the last page is current, which is the page whose tap opens the home screen.
			pages.getChildAt(0).performClick();
			screen = next();
		}
		show(screen, "home");
	}

	private static void show(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		texts(root, text);
		System.out.println("SCREEN " + screen.getClass().getSimpleName() + ":" + text);
		// The bitmap takes the decor view's laid-out size, which the configured qualifiers fix.
		// The PNG format ignores the quality argument.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View view, StringBuilder text) {
		// A hidden view is skipped together with its children. Non-empty texts are appended depth
		// first, each as [text].
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
	}
}
