/*
 * Checks two CommonUtils helpers. The first turns search results, parsed from a JSON reply with
 * Jackson into SearchRootData, into content rows field by field. The second suggests a known email
 * domain when the typed one is a near miss.
 */
package kr.co.velnozo.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.SearchRootData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void searchResultsBecomeContentRows() throws Exception {
        // The second entry has only three fields, so absent ones must not break parsing or
        // mapping.
        SearchRootData root = new ObjectMapper().readValue("{\"sp_rtn\":0,\"iTotalRecords\":2,\"listContentsSearch\":["
                + "{\"seq_no\":\"1\",\"cnts_no\":\"A12\",\"cnts_dvsn\":\"03\",\"cnts_name\":\"Market\",\"sub_titl_1\":\"night\","
                + "\"imag_url\":\"/img/12.jpg\",\"zum_yn\":\"Y\",\"event_yn\":\"N\",\"cpon_ofer_yn\":\"Y\"},"
                + "{\"cnts_no\":\"B7\",\"cnts_name\":\"Park\",\"zum_yn\":\"N\"}]}", SearchRootData.class);

        // cnts_no, cnts_dvsn, cnts_name and imag_url land in contents_no, contents_dvsn, title and
        // rprs_image_url.
        List<ContentsInfo> rows = CommonUtils.translateSearchToContentsData(root.getListContentsSearch());

        assertEquals(2, rows.size());
        ContentsInfo first = rows.get(0);
        assertEquals("A12", first.getContents_no());
        assertEquals("03", first.getContents_dvsn());
        assertEquals("Market", first.getTitle());
        assertEquals("night", first.getSub_titl_1());
        assertEquals("/img/12.jpg", first.getRprs_image_url());
        // zum_yn Y and N become true and false, while event_yn and cpon_ofer_yn stay strings.
        assertTrue(first.getZum_YN());
        assertEquals("N", first.getEvent_yn());
        assertEquals("Y", first.getCpon_ofer_yn());
        assertFalse(rows.get(1).getZum_YN());
        // A null list gives an empty list, not null.
        assertTrue(CommonUtils.translateSearchToContentsData(null).isEmpty());
    }

    @Test
    public void checkDomainSuggestsTheKnownDomainForATypo() {
        assertEquals("naver.com", CommonUtils.checkDomain("kim@naver.con"));
        assertEquals("gmail.com", CommonUtils.checkDomain("kim@gmial.com"));
        // Case is ignored: HANMAIL.NT is matched to hanmail.net.
        assertEquals("hanmail.net", CommonUtils.checkDomain("kim@HANMAIL.NT"));
        // right, unrelated or no domain: no suggestion
        assertEquals("", CommonUtils.checkDomain("kim@daum.net"));
        // An empty string means no suggestion. A domain unlike any known one gets none.
        assertEquals("", CommonUtils.checkDomain("kim@velnozo.co.kr"));
        assertEquals("", CommonUtils.checkDomain("kim"));
        // An address with no domain, or an empty one after @, also gets none.
        assertEquals("", CommonUtils.checkDomain("kim@"));
    }
}
