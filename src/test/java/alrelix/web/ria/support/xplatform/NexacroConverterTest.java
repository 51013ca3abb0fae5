/*
 * Exercises NexacroConverter in both directions: beans and maps become DataSets and VariableLists,
 * and these become beans and maps again, with column types, value types and order checked. Row
 * types come from an SSV request in Samples parsed by HttpPlatformRequest, and null or empty
 * inputs are tried for each conversion.
 */
package alrelix.web.ria.support.xplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nexacro17.xapi.data.DataSet;
import com.nexacro17.xapi.data.DataSetList;
import com.nexacro17.xapi.data.PlatformData;
import com.nexacro17.xapi.data.VariableList;
import com.nexacro17.xapi.tx.HttpPlatformRequest;

import alrelix.web.ria.support.xplatform.Samples.Item;
import alrelix.web.ria.support.xplatform.Samples.Person;
import alrelix.web.ria.support.xplatform.model.RowType;
import alrelix.web.ria.support.xplatform.model.RowTypeMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class NexacroConverterTest {

    /** The DataSet of that name in the list, or null. */
    private static DataSet find(DataSetList list, String name) {
        // Lookup by name is done on PlatformData, so the list is wrapped in one; a name the list
        // lacks yields null, which nullAndEmptyInputs relies on.
        PlatformData data = new PlatformData();
        data.setDataSetList(list);
        return data.getDataSet(name);
    }

    @Test
    public void beansBecomeTypedColumnsAndComeBack() throws Exception {
        Item item = Samples.item();
        DataSet dataSet = find(NexacroConverter.convertToDataSetList("items", Arrays.asList(item, new Item())), "items");
        assertEquals(2, dataSet.getRowCount());
        String[] columns = {"name", "count", "total", "rate", "price", "amount", "created", "data", "active"};
        // Each code is the column type the converter gives that field's Java type, and
        // XplatformConverterTest expects the same codes.
        int[] types = {2, 3, 5, 6, 7, 8, 11, 12, 4};
        for (int i = 0; i < columns.length; i++) {
            assertEquals(columns[i], types[i], dataSet.getColumnDataType(columns[i]));
        }

        // a boolean column is read as a string, which a Boolean field does not take
        Item back = NexacroConverter.convertToObjectList(dataSet, Item.class).get(0);
        // Byte arrays compare by reference in equals, so data is checked on its own with
        // assertArrayEquals.
        assertArrayEquals(item.data, back.data);
        // 5000000000 is above the int maximum 2147483647, so an int column could not hold it;
        // created must keep its 123 milliseconds because Date.equals compares exact times.
        assertEquals(Arrays.asList("pen", 3, 5000000000L, 0.5f, 1.25, new BigDecimal("12.34"), item.created, null),
                Arrays.asList(back.name, back.count, back.total, back.rate, back.price, back.amount, back.created, back.active));
        Map<String, Object> map = NexacroConverter.convertToMapList(dataSet).get(0);
        assertArrayEquals(item.data, (byte[]) map.remove("data"));
        // With data removed, the values follow Item's field order, so the map keeps the column
        // order; active comes back as the string true.
        assertEquals(Arrays.asList("pen", 3, 5000000000L, 0.5f, 1.25, new BigDecimal("12.34"), item.created, "true"),
                new ArrayList<Object>(map.values()));
    }

    @Test
    public void nullAndEmptyInputs() throws Exception {
        assertEquals(1, NexacroConverter.convertToDataSet("one", (Object) Samples.item()).getRowCount());
        // A null bean gives a DataSet with no rows, but the list form adds no dataset at all, so
        // find returns null.
        assertEquals(0, NexacroConverter.convertToDataSet("none", (Object) null).getRowCount());
        assertNull(find(NexacroConverter.convertToDataSetList("none", (Object) null), "none"));
        assertEquals(0, NexacroConverter.convertToDataSet("none", new ArrayList<Object>()).getRowCount());
        assertNull(find(NexacroConverter.convertToDataSetList("none", (List<?>) null), "none"));
        assertNull(find(NexacroConverter.convertMapListToDataSetList("none", new ArrayList<Map<String, Object>>()), "none"));
        // An empty map still yields one row, only without columns, unlike an empty map list.
        DataSet empty = find(NexacroConverter.convertToDataSetList("empty", new HashMap<String, Object>()), "empty");
        assertEquals(1, empty.getRowCount());
        assertEquals(0, empty.getColumnCount());
        assertTrue(NexacroConverter.convertToObjectList(null, Item.class).isEmpty());
        assertTrue(NexacroConverter.convertToMapList(null).isEmpty());
    }

    @Test
    public void mapsGiveTheUnionOfTheirKeysTypedByTheFirstValue() {
        Map<String, Object> first = new LinkedHashMap<String, Object>();
        first.put("id", "u1");
        first.put("note", null);
        Map<String, Object> second = new LinkedHashMap<String, Object>();
        second.put("note", 7);
        second.put("age", 30);
        // The null map is skipped, so three entries give two rows; the columns are the union of
        // keys in first-seen order: id, note, age.
        DataSet dataSet = NexacroConverter.convertMapListToDataSet("rows", Arrays.asList(first, null, second));
        assertEquals(2, dataSet.getRowCount());
        // note is first seen with a null value and gets the same code the String field had in the
        // bean test, not the code that the later 7 would give.
        assertEquals(2, dataSet.getColumnDataType("note"));
        assertEquals(3, dataSet.getColumnDataType("age"));
        // A key that a map lacks reads as null in a string column but as 0 in the age column.
        assertEquals("{id=u1, note=null, age=0}", NexacroConverter.convertSubDataSetToMap(dataSet, 0).toString());
        assertEquals("{id=null, note=7, age=30}", NexacroConverter.convertSubDataSetToMap(dataSet, 1).toString());
    }

    @Test
    public void clientChangesComeDeletedFirstWithTheirRowTypes() throws Exception {
        HttpPlatformRequest request = new HttpPlatformRequest(Samples.request(Samples.SSV), "PlatformSsv", "UTF-8");
        request.receiveData();
        DataSet input = request.getData().getDataSet("input");

        // Deleted rows come first, then the changed rows in input order; the unchanged u1 is left
        // out, and the deleted u4 comes back with age 0.
        assertEquals("[DELETE u4 0, INSERT u2 41, UPDATE u3 52]",
                NexacroConverter.convertToObjectListWithRowType(input, Person.class).toString());
        List<RowTypeMap<String, Object>> maps = NexacroConverter.convertToMapListWithRowType(input);
        // The map form keeps u1 with row type UNDEFINED, and u3 carries its current age 52, not
        // the original 50.
        assertEquals("[{id=u4, age=0}, {id=u1, age=30}, {id=u2, age=41}, {id=u3, age=52}]", maps.toString());
        assertEquals(Arrays.asList(RowType.DELETE, RowType.UNDEFINED, RowType.INSERT, RowType.UPDATE),
                maps.stream().map(RowTypeMap::getRowType).collect(Collectors.toList()));
    }

    @Test
    public void variablesFromAndToBeansAndMaps() throws Exception {
        Person person = new Person();
        person.id = "u1";
        person.age = 30;
        VariableList fromBean = NexacroConverter.convertToVariableList(person);
        Map<String, Object> variables = NexacroConverter.convertToMap(fromBean);
        // The bean's rowType property becomes a variable too, and values read back as strings,
        // with age 30 becoming "30".
        assertEquals("{id=u1, age=30, rowType=null}", variables.toString());
        assertEquals("30", variables.get("age"));
        // only String fields take a variable
        assertEquals("null u1 0", NexacroConverter.convertToObject(fromBean, Person.class).toString());

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", "u2");
        map.put("age", 41);
        assertEquals("{id=u2, age=41}", NexacroConverter.convertToMap(NexacroConverter.convertToVariableList(map)).toString());

        // Null inputs give an empty list, a default bean and an empty map rather than null.
        assertEquals(0, NexacroConverter.convertToVariableList((Object) null).size());
        assertEquals("null null 0", NexacroConverter.convertToObject(null, Person.class).toString());
        assertTrue(NexacroConverter.convertToMap(null).isEmpty());
    }
}
