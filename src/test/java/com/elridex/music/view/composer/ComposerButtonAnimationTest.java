/*
 * Checks ComposerButtonAnimation on three InOutImageButtons placed bottom-aligned in a
 * RelativeLayout. startAnimationsOut leaves every button GONE, a run in direction IN makes them
 * all VISIBLE, and a run OUT hides them again. After each call the main looper is advanced two
 * seconds so the animations finish before visibility is read.
 */
package com.elridex.music.view.composer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import com.elridex.music.view.composer.animation.ComposerButtonAnimation;
import com.elridex.music.view.composer.animation.InOutAnimation;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposerButtonAnimationTest {

	@Test
	public void buttonsStartHiddenOpenAndCloseAgain() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout wrapper = new RelativeLayout(activity);
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(40, 40);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Button i sits at left margin 20+60i and bottom margin 140-60i, giving (20,140),
			// (80,80) and (140,20).
			lp.leftMargin = 20 + 60 * i;
			lp.bottomMargin = 140 - 60 * i;
			wrapper.addView(new InOutImageButton(activity, null), lp);
		}
		activity.setContentView(wrapper);

		ComposerButtonAnimation.startAnimationsOut(wrapper);
		assertButtons(wrapper, View.GONE);
		ComposerButtonAnimation.startAnimations(wrapper, InOutAnimation.Direction.IN);
		assertButtons(wrapper, View.VISIBLE);
		ComposerButtonAnimation.startAnimations(wrapper, InOutAnimation.Direction.OUT);
		assertButtons(wrapper, View.GONE);
	}

	private static void assertButtons(RelativeLayout wrapper, int visibility) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			assertEquals(visibility, wrapper.getChildAt(i).getVisibility());
		}
	}
}
