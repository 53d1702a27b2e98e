package app.json.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class JsonBinderTest {
    public enum Kind { A, B }

    /**
     * The type parameter is unused by the fields. It checks that a parameterized field type still
     * binds.
     */
    public static class Item<T> {
        public String name;
    }

    public static class Bean {
        /**
         * Static, so the serializer must leave it out of the JSON.
         */
        static final long serialVersionUID = 1L;
        public int count;
        public int[] ids;
        public Kind kind;
        public Date when;
        public List<String> tags;
        public Set<String> codes;
        public Map<String, Integer> scores;
        public String[] names;
        public Item<String> item;
        /**
         * id and ratio stay unset in the round trip. numbersTakeTheFieldsType fills them from
         * plain JSON numbers.
         */
        public Long id;
        public float ratio;
    }

    @Test
    public void beanRoundTrip() {
        Bean bean = new Bean();
        bean.count = 3;
        bean.kind = Kind.B;
        // A fixed instant, so the round trip compares exact milliseconds.
        bean.when = new Date(1700000000000L);
        bean.tags = Arrays.asList("x", "y");
        bean.codes = new HashSet<>(Arrays.asList("c1", "c2"));
        bean.scores = new HashMap<>();
        bean.scores.put("k", 7);
        bean.names = new String[]{"n1"};
        bean.ids = new int[]{4, 5};
        bean.item = new Item<>();
        bean.item.name = "inner";

        String json = JsonSerializer.toJson(bean);
        assertFalse(json, json.contains("serialVersionUID"));
        Bean back = (Bean) JsonBinder.fromJson(json, Bean.class);

        assertEquals(3, back.count);
        assertEquals(Kind.B, back.kind);
        assertEquals(bean.when, back.when);
        assertEquals(bean.tags, back.tags);
        assertEquals(bean.codes, back.codes);
        assertEquals(bean.scores, back.scores);
        assertArrayEquals(bean.names, back.names);
        assertArrayEquals(bean.ids, back.ids);
        assertEquals("inner", back.item.name);
    }

    @Test
    public void numbersTakeTheFieldsType() {
        // a static field in JSON written before is not read
        Bean bean = (Bean) JsonBinder.fromJson("{\"id\":7,\"ratio\":2,\"serialVersionUID\":2}", Bean.class);
        // 7 and 2 arrive as integer literals. The binder must box 7 as a Long and turn 2 into a
        // float.
        assertEquals(Long.valueOf(7), bean.id);
        assertEquals(2f, bean.ratio, 0);
    }

    @Test
    public void quotedStringRoundTrip() {
        // Embedded quotes must be escaped by the serializer and unescaped by the binder.
        assertEquals("say \"hi\"", JsonBinder.fromJson(JsonSerializer.toJson("say \"hi\""), String.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void mapWithNonStringKeyIsRejected() {
        // JSON object keys are strings, so an Integer key is refused rather than converted.
        JsonSerializer.toJson(Collections.singletonMap(1, "v"));
    }
}
