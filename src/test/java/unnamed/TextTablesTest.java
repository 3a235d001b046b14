/*
 * Reads each listed table by reflection. Every static field and every static method without
 * parameters is fetched, and assertNoText requires each String found, directly or inside arrays,
 * to have length zero. Null and non-text values pass.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import org.junit.Test;

public class TextTablesTest {

    private static final Class[] TABLES = {
        StringTable.class, Strings.class, Texts.class, Resources.class, TextTable.class, TextParts.class, KeyNames.class,
    };

    // The program's texts are hidden: the tables that hold them for others hold no text of their own.
    @Test
    public void textTablesHoldNoText() throws Exception {
        for (int t = 0; t < TABLES.length; t++) {
            Field[] fields = TABLES[t].getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (Modifier.isStatic(fields[i].getModifiers())) {
                    // setAccessible reaches private members too.
                    fields[i].setAccessible(true);
                    assertNoText(TABLES[t].getName() + "." + fields[i].getName(), fields[i].get(null));
                }
            }
            Method[] methods = TABLES[t].getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // Only parameterless methods are called, since invoke is given no arguments.
                if (Modifier.isStatic(methods[i].getModifiers()) && methods[i].getParameterTypes().length == 0) {
                    methods[i].setAccessible(true);
                    assertNoText(TABLES[t].getName() + "." + methods[i].getName() + "()", methods[i].invoke(null));
                }
            }
        }
    }

    private static void assertNoText(String name, Object value) {
        if (value instanceof String) {
            assertTrue(name, ((String) value).length() == 0);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                assertNoText(name + "[" + i + "]", Array.get(value, i));
            }
        }
    }
}
