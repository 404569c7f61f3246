package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartCertMgrUserTest {

    private static final String USER = "CN=Kim Cheolsu()0002,OU=personal,O=testca,C=KR";

    // With a certificate in the SD-card store, the manager lists it; tapping the row opens the
    // certificate menu, whose detail button opens the detail screen, which finds it valid.
    @Test
    public void listsAStoredCertificateAndItsRowOpensTheMenu() throws Exception {
        String[] files = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), USER, 2, "pass1234!");
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));

        XecureSmartCertMgrUser screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Kim Cheolsu()0002", ((TextView) row.findViewById(R.id.main_msg)).getText().toString());

        shadowOf(list).performItemClick(0);
        XSlideMenuPanel panel = (XSlideMenuPanel) screen.findViewById(R.id.xslide_panel_menu);
        assertFalse(panel.isHide());
        ImageButton detail = ((XGridMenuView) ((LinearLayout) panel.findViewById(R.id.menu_layout)).getChildAt(0)).getMenuItems().get(0);
        assertEquals("자세히 보기", detail.getContentDescription());
        detail.performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(XecureSmartCertDetailInfo.class.getName(), started.getComponent().getClassName());
        assertEquals(USER, started.getStringArrayExtra("parsed_xdetail_data_key")[7]);
        XecureSmartCertDetailInfo info = Robolectric.buildActivity(XecureSmartCertDetailInfo.class, started).setup().get();
        TextView verdict = (TextView) info.findViewById(R.id.sub_msg1);
        for (int i = 0; i < 6000 && verdict.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(info.getString(R.string.cert_detail_info_verify_normal_decorated), verdict.getText().toString());
    }
}
