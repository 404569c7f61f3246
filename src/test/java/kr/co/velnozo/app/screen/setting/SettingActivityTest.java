package kr.co.velnozo.app.screen.setting;

import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static int shown(ImageView knob) {
        return shadowOf(knob.getDrawable()).getCreatedFromResId();
    }

    /** A push change the push server refuses (device not registered) shows the former state again. */
    @Test
    public void refusedPushChangeIsUndone() throws Exception {
        try (LocalServers servers = LocalServers.start(RuntimeEnvironment.getApplication())) {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                    new Intent().putExtra("intent_push", true)).setup().get();
            ImageView knob = setting.findViewById(R.id.push_imageView);
            assertEquals(R.mipmap.btn_side_menu_radius, shown(knob));

            setting.findViewById(R.id.push_layout).performClick();
            assertEquals(R.mipmap.btn_side_menu_radius_off, shown(knob));
            runUntil(() -> shown(knob) == R.mipmap.btn_side_menu_radius);
            assertEquals(R.mipmap.btn_side_menu_radius, shown(knob));
        }
    }
}
