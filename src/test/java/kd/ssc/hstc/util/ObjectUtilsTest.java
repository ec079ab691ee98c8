package kd.ssc.hstc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.ssc.hstc.formplugin.web.workbench.common.PersonInfo;

class ObjectUtilsTest {

    @Test
    void numberConversionsReadNullBlankAndWrongTypesAsZero() {
        assertEquals(0L, ObjectUtils.getLongValOfObject(null));
        assertEquals(0L, ObjectUtils.getLongValOfObject(" "));
        assertEquals(0L, ObjectUtils.getLongValOfObject("abc"));
        assertEquals(0L, ObjectUtils.getLongValOfObject(Boolean.TRUE));
        assertEquals(0L, ObjectUtils.getLongValOfObject(new ArrayList<>()));
        assertEquals(123456789012L, ObjectUtils.getLongValOfObject(123456789012L));
        assertEquals(7L, ObjectUtils.getLongValOfObject(7));
        assertEquals(12L, ObjectUtils.getLongValOfObject(" 12 "));
        assertEquals(12L, ObjectUtils.getLongValOfObject("12.0"));
        assertEquals(3, ObjectUtils.getIntValOfObject(new BigDecimal("3.9")));
        assertEquals(5, ObjectUtils.getIntValOfObject("5"));
        assertEquals(0, ObjectUtils.getIntValOfObject("x5"));
        assertEquals(0, ObjectUtils.getIntValOfObject(null));
    }

    @Test
    void booleanAndStringConversions() {
        assertTrue(ObjectUtils.getBooleanValOfObject(Boolean.TRUE));
        assertTrue(ObjectUtils.getBooleanValOfObject(" TRUE "));
        assertTrue(ObjectUtils.getBooleanValOfObject("1"));
        assertTrue(ObjectUtils.getBooleanValOfObject(2L));
        assertFalse(ObjectUtils.getBooleanValOfObject(null));
        assertFalse(ObjectUtils.getBooleanValOfObject("false"));
        assertFalse(ObjectUtils.getBooleanValOfObject("yes"));
        assertFalse(ObjectUtils.getBooleanValOfObject(0));
        assertFalse(ObjectUtils.getBooleanValOfObject(new Object()));
        assertEquals("", ObjectUtils.getStringValOfObject(null));
        assertEquals("12", ObjectUtils.getStringValOfObject(12L));
    }

    @Test
    void isEmptyOnValuesOfUnknownType() {
        Object[] empties = {null, "", new ArrayList<>(), Collections.emptyMap(), new int[0], new Long[0]};
        for (Object empty : empties) {
            assertTrue(ObjectUtils.isEmpty(empty), String.valueOf(empty));
        }
        Object[] filled = {" ", Arrays.asList(1L), Collections.singletonMap("a", 1), new int[1], new Object()};
        for (Object value : filled) {
            assertTrue(ObjectUtils.isNotEmpty(value), String.valueOf(value));
        }
    }

    @Test
    void objectsFromJsonArray() {
        assertEquals(Arrays.asList(1L, 2L, 3L), ObjectUtils.getObjectsFromJSONStr("[1,\"2\",3]", Long.class));

        PersonInfo person = new PersonInfo();
        person.setUid(42L);
        person.setUserName("Li");
        person.setTodoNum(3);
        person.setWorkStatus(true);
        person.setHaveGroup(true);
        person.setDutyTimeStr("8h");
        List<PersonInfo> back = ObjectUtils.getObjectsFromJSONStr(JSON.toJSONString(Arrays.asList(person)), PersonInfo.class);
        assertEquals(1, back.size());
        PersonInfo read = back.get(0);
        assertEquals(Arrays.asList(42L, "Li", 3, true, true, "8h"), Arrays.asList(read.getUid(), read.getUserName(),
                read.getTodoNum(), read.getWorkStatus(), read.isHaveGroup(), read.getDutyTimeStr()));

        assertNull(ObjectUtils.getObjectsFromJSONStr(null, Long.class));
        assertNull(ObjectUtils.getObjectsFromJSONStr(" ", Long.class));
        assertNull(ObjectUtils.getObjectsFromJSONStr("null", Long.class));
        assertNull(ObjectUtils.getObjectsFromJSONStr("{\"a\":1}", Long.class));
        assertNull(ObjectUtils.getObjectsFromJSONStr("[\"x\"]", Long.class));
    }
}
