/*
 * Draws the launched home screen's decor view into an ARGB bitmap, with native graphics, and
 * writes it out as a PNG. It then walks the rows of the sub-catalog ListView and prints each row's
 * name followed by its four Weixin names, separated by bars.
 */
package org.vv.weixin.v;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from the manifest's launcher through the splash to the home screen, saves
 * target/main.png and prints the sub-catalog rows shown. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity main = App.launch();
		View screen = main.getWindow().getDecorView();
		// The decor view's laid-out size is used, so it must already be measured: a width or
		// height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MainActivity shown, saved target/main.png");
		ListView list = main.findViewById(R.id.lv_sub_catelog);
		// getChildCount counts only the rows that the ListView has attached, so rows beyond the
		// visible area are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			StringBuilder line = new StringBuilder(
					((TextView) row.findViewById(R.id.tv_name)).getText());
			for (int id : new int[] { R.id.tv_weixin_name_0, R.id.tv_weixin_name_1,
					R.id.tv_weixin_name_2, R.id.tv_weixin_name_3 }) {
				line.append(" | ").append(((TextView) row.findViewById(id)).getText());
			}
			System.out.println(line);
		}
	}
}
