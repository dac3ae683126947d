/*
 * Runs in NATIVE graphics mode so that drawing the decor view yields real pixels for the saved
 * image. The welcome screen's started intent is awaited and reused to build MainActivity, whose
 * content fragment must show multi-line text before the screen is read.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: launches WelcomeActivity, follows it to MainActivity's
 * home tab and prints what the screen shows (also as target/start-screen.png).
 * Run: mvn -q test -Dtest=AppStart (see README).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The start is awaited because it may come after setup returns.
		Screen.waitUntil(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Screen.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null
				&& Screen.text(main.findViewById(R.id.content)).contains("\n"));
		// The sleep gives background loads real time to finish before the screen is read and
		// drawn.
		Thread.sleep(1500);
		Screen.waitUntil(() -> true);
		View root = main.getWindow().getDecorView();
		System.out.println("=== " + main.getString(R.string.app_name) + ": first screen ===");
		System.out.print(Screen.text(root));
		// The bitmap takes the decor view's laid-out size, so the image matches the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// try-with-resources closes the file even if compression throws.
		try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
