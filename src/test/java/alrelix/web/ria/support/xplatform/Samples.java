package alrelix.web.ria.support.xplatform;

import alrelix.web.ria.support.xplatform.model.RowType;
import alrelix.web.ria.support.xplatform.model.RowTypeEntity;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Beans and client requests that the tests share. Each request holds the variable "user" and the
 * dataset "input" with a normal row u1, an inserted u2, an updated u3 (age 50 before) and a deleted u4.
 */
public class Samples {

    public static final String SSV = "SSV:utf-8\u001euser:STRING=kim\u001e"
            + "Dataset:input\u001e_RowType_\u001fid:STRING(32)\u001fage:INT(4)\u001e"
            + "N\u001fu1\u001f30\u001eI\u001fu2\u001f41\u001eU\u001fu3\u001f52\u001eO\u001fu3\u001f50\u001e"
            + "D\u001fu4\u001f\u0003\u001e\u001e";

    public static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<Root xmlns=\"http://www.tobesoft.com/platform/Dataset\" ver=\"4000\">"
            + "<Parameters><Parameter id=\"user\" type=\"STRING\">kim</Parameter></Parameters>"
            + "<Dataset id=\"input\"><ColumnInfo><Column id=\"id\" type=\"STRING\" size=\"32\"/><Column id=\"age\" type=\"INT\" size=\"4\"/></ColumnInfo>"
            + "<Rows><Row><Col id=\"id\">u1</Col><Col id=\"age\">30</Col></Row>"
            + "<Row type=\"insert\"><Col id=\"id\">u2</Col><Col id=\"age\">41</Col></Row>"
            + "<Row type=\"update\"><Col id=\"id\">u3</Col><Col id=\"age\">52</Col><OrgRow><Col id=\"id\">u3</Col><Col id=\"age\">50</Col></OrgRow></Row>"
            + "<Row type=\"delete\"><Col id=\"id\">u4</Col></Row></Rows></Dataset></Root>";

    public static MockHttpServletRequest request(String body) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        return request;
    }

    public static class Person implements RowTypeEntity {
        public String id;
        public int age;
        private RowType rowType;

        public RowType getRowType() {
            return rowType;
        }

        public void setRowType(RowType rowType) {
            this.rowType = rowType;
        }

        @Override
        public String toString() {
            return rowType + " " + id + " " + age;
        }
    }

    /** One field of each type that the converters give a column type of its own. */
    public static class Item {
        public String name;
        public Integer count;
        public long total;
        public float rate;
        public double price;
        public BigDecimal amount;
        public Date created;
        public byte[] data;
        public Boolean active;
    }

    public static Item item() {
        Item item = new Item();
        item.name = "pen";
        item.count = 3;
        item.total = 5000000000L;
        item.rate = 0.5f;
        item.price = 1.25;
        item.amount = new BigDecimal("12.34");
        item.created = new Date(1700000000123L);
        item.data = new byte[] {1, 2};
        item.active = true;
        return item;
    }
}
