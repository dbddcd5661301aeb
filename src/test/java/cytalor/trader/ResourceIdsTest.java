/*
 * Checks under Robolectric that the ids in the committed R class match the packaged resources. For
 * each field of each nested R type it looks the name up by type and package. Where the resource
 * exists, the found id must equal the field's value and must map back to the same qualified name.
 */
package cytalor.trader;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each resource that exists carries the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyResourceHasItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int found = res.getIdentifier(field.getName(), type.getSimpleName(), "cytalor.trader");
                // getIdentifier returns 0 when no resource of that type and name exists, so such
                // fields are skipped rather than failing.
                if (found != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), found);
                    assertEquals("cytalor.trader:" + type.getSimpleName() + "/" + field.getName(), res.getResourceName(found));
                }
            }
        }
    }
}
