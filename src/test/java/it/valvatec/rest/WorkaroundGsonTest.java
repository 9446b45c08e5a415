/*
 * Checks a Gson built with the WorkaroundGson factory on two models. A DeviceStatus whose result
 * carries data as an empty array must come out as a result with null data. An Edition whose issues
 * array holds two objects must still fill its list in order.
 */
package it.valvatec.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.valvatec.rest.model.device_status.DeviceStatus;
import it.valvatec.rest.model.edicola.Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkaroundGsonTest {

    // built as ApiEndPointHandler builds the converter's Gson
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WorkaroundGson()).create();

    @Test
    public void emptyArrayWhereAnObjectIsExpectedBecomesNull() {
        DeviceStatus status = gson.fromJson("{\"result\":{\"code\":\"OK\",\"data\":[]}}", DeviceStatus.class);
        assertNotNull(status.getResult());
        assertNull(status.getResult().getData());

        // an array declared as List is read as usual
        Edition edition = gson.fromJson("{\"issues\":[{\"issue\":\"20240105\"},{\"issue\":\"20240104\"}]}", Edition.class);
        assertEquals(2, edition.getIssues().size());
        // Index 1 holds the second array element, so element order is kept.
        assertEquals("20240104", edition.getIssues().get(1).getIssue());
    }
}
