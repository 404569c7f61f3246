/*
 * Checks that LocationSelectActivity, started with area "1", marks that area and finishes with
 * RESULT_OK. The result carries the picked area's number and title under the intent_area keys.
 */
package kr.co.velnozo.app.screen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectActivityTest {

    /** The picked area goes back under the keys CategoryDetail and Search read (result of 3004). */
    @Test
    public void pickedAreaIsReturned() {
        LocationSelectActivity activity = Robolectric.buildActivity(LocationSelectActivity.class,
                new Intent().putExtra("intent_area_no", "1")).setup().get();
        LinearLayout areas = activity.findViewById(R.id.area_container_layout);
        // The child at index n is area n here: "1" selects index 1, and clicking index 2 returns
        // "2".
        assertTrue(areas.getChildAt(1).isSelected());

        areas.getChildAt(2).performClick();

        // A single click picks the area and finishes the screen, with no confirm step.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("2", result.getStringExtra("intent_area_no"));
        assertEquals("부산", result.getStringExtra("intent_area_title"));
    }
}
