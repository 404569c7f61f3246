package kr.co.velnozo.app.adapter.holder;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.jackson.DetailRootData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimhwaItemViewHolderTest {

    /** The reasons of a detail: only numbered ones count, an empty entry leaves an empty row. */
    @Test
    public void recommendationReasons() throws Exception {
        DetailRootData data = new ObjectMapper().readValue("{\"listContentsRcmdCaus\":[{\"type\":\"1\",\"rcmd_reason\":\"a\"},"
                + "null,{\"type\":\"2\",\"rcmd_reason\":\"b\"},{\"type\":\"1\",\"rcmd_reason\":\"c\"}]}", DetailRootData.class);
        SimhwaItemViewHolder holder = new SimhwaItemViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), visual -> { });
        holder.onBind(data);

        ViewGroup rows = holder.itemView.findViewById(R.id.description_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.description_textView);
            // the view's own line-break marks (zero-width and no-break spaces) left out
            texts.add(row.getText().toString().replace("\u200B", "").replace('\u00A0', ' '));
        }
        assertEquals(List.of("1. a", "", "b", "2. c"), texts);
    }

    /** A holder bound to a detail without visuals, then to one with three: the second page shows "2/3". */
    @Test
    public void pageCounterAfterRebind() throws Exception {
        SimhwaItemViewHolder holder = new SimhwaItemViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), visual -> { });
        holder.onBind(new ObjectMapper().readValue("{}", DetailRootData.class));
        holder.onBind(new ObjectMapper().readValue("{\"listContentsDpenVisual\":[{},{},{}]}", DetailRootData.class));

        ((ViewPager) holder.itemView.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/3", ((TextView) holder.itemView.findViewById(R.id.position_textView)).getText().toString());
    }

    /** A holder rebound to a detail without reasons shows none of the earlier detail's. */
    @Test
    public void reasonsOfEarlierDetailGoOnRebind() throws Exception {
        SimhwaItemViewHolder holder = new SimhwaItemViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), visual -> { });
        holder.onBind(new ObjectMapper().readValue("{\"listContentsRcmdCaus\":[{\"type\":\"1\",\"rcmd_reason\":\"a\"}]}", DetailRootData.class));
        holder.onBind(new ObjectMapper().readValue("{}", DetailRootData.class));

        assertEquals(0, ((ViewGroup) holder.itemView.findViewById(R.id.description_layout)).getChildCount());
    }
}
