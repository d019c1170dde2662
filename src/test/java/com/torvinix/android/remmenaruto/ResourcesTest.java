/*
 * Checks by reflection that each static int in R's nested classes names a resource whose type is
 * the nested class's name and whose entry is the field's name.
 */
package com.torvinix.android.remmenaruto;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The code reads ids from the committed R.java: each must name its own resource in the package. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void everyNameInRResolvesToItsOwnResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(type.getSimpleName(), f.getName(), res.getResourceEntryName(id));
				++count;
			}
		}
		// Pins the total field count, so adding or removing a resource means changing this number.
		assertEquals(382, count);
	}
}
