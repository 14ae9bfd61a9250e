/*
 * Parses sample server replies through GsonUtil the three ways the screens do: a status envelope
 * into a bean, a bare JSON array into a list, and single top-level keys read from the reply text.
 */
package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.bean.MyOrderBean;
import com.belvora.chemoo.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The server's reply shapes as the screens parse them (API.md §1.7). */
@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

    @Test
    public void statusEnvelopeWithDataListBecomesBean() {
        MyOrderBean bean = GsonUtil.GsonToBean("{\"statuses_code\":10001,\"data\":[{\"orderId\":7,\"goodsId\":3,"
                + "\"topic\":\"机油\",\"number\":2,\"price\":99.5,\"status\":1}]}", MyOrderBean.class);
        // statuses_code is a JSON number in the reply, yet the getter yields the text "10001".
        assertEquals("10001", bean.getStatuses_code());
        assertEquals(1, bean.getData().size());
        MyOrderBean.Data order = bean.getData().get(0);
        assertEquals(7, order.getOrderId());
        assertEquals("机油", order.getTopic());
        // Delta 0 is fine here: 99.5 is exact in binary.
        assertEquals(99.5, order.getPrice(), 0);
    }

    @Test
    public void bareArrayBecomesList() {
        List<CarClubBean> clubs = GsonUtil.jsonToList("[{\"id\":\"5\",\"name\":\"A4L车友会\",\"count\":12},"
                + "{\"id\":\"6\",\"name\":\"越野会\"}]", CarClubBean.class);
        assertEquals(2, clubs.size());
        assertEquals("A4L车友会", clubs.get(0).getName());
        assertEquals(12, clubs.get(0).getCount());
        // The id is quoted in the JSON and read back as the string "6".
        assertEquals("6", clubs.get(1).getId());
    }

    @Test
    public void resolveReadsTopLevelKeys() {
        String reply = "{\"statuses_code\":10001,\"data\":\"20240101123\"}";
        assertEquals(10001, GsonUtil.resolveJson(reply, "statuses_code"));
        assertEquals("20240101123", GsonUtil.resolveJsonStr(reply, "data"));
        // A missing key yields -1 from resolveJson and null from resolveJsonStr.
        assertEquals(-1, GsonUtil.resolveJson(reply, "count"));
        assertNull(GsonUtil.resolveJsonStr(reply, "count"));
        // An object under the key comes back as its compact JSON text.
        assertEquals("{\"prepayId\":\"wx1\"}",
                GsonUtil.resolveJsonStr("{\"statuses_code\":10001,\"data\":{\"prepayId\":\"wx1\"}}", "data"));
        // A body that is not JSON, like a gateway's HTML page, also yields -1.
        assertEquals(-1, GsonUtil.resolveJson("<html>502</html>", "statuses_code"));
    }
}
