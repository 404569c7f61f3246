/*
 * Checks by reflection that every generated R field names the resource its ID resolves to in the
 * loaded resource table. Mismatches are collected, so a single failure lists them all.
 */
package com.nortevia.sample;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Every field of the given R whose resource exists resolves to a resource of the same type and name. */
    @Test
    public void givenRMatchesResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<String>();
        int found = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                String got;
                try {
                    // Entry names containing dots are compared with the dots turned into
                    // underscores, the form R field names use; IDs the table cannot resolve are
                    // skipped.
                    got = res.getResourceTypeName(f.getInt(null)) + "/"
                            + res.getResourceEntryName(f.getInt(null)).replace('.', '_');
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                found++;
                String want = type.getSimpleName() + "/" + f.getName();
                if (!got.equals(want)) wrong.add(want + " -> " + got);
            }
        }
        assertEquals("[]", wrong.toString());
        assertEquals("XecureSmart", res.getString(R.string.app_name));
        // The found count stops the test passing when no ID resolved at all, which would leave the
        // mismatch list empty.
        org.junit.Assert.assertTrue(found > 0);
    }
}
