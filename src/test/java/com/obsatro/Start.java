package com.obsatro;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obsatro.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as a phone would run it: HomeActivity built and resumed in Robolectric against
 * the backend stand-in, the main looper run for a few seconds, then the screen's texts printed and
 * a screenshot written to target/start.png. Not a test: stubs/start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestHost.backend();
		TestHost.phone(true);
		ActivityController<HomeActivity> controller = Robolectric
				.buildActivity(HomeActivity.class).setup();
		// Looper time to run, from the start.millis property, 4000 ms by default.
		TestHost.idle(Long.getLong("start.millis", 4000));
		HomeActivity activity = controller.get();
		System.out.println("== The home screen's texts:");
		System.out.print(TestHost.texts(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; only one still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== The dialog over it:");
			System.out.print(TestHost.texts(dialog.getWindow().getDecorView()));
		}
		View decor = activity.getWindow().getDecorView();
		// The decor must be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must exist, or FileOutputStream throws.
		File png = new File("target", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + png.getAbsolutePath());
	}
}
