package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JSON bodies the app sends to its servers.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestBodiesTest {

    @Test
    public void bodiesHoldTheExposedFieldsAndEmptyValuesGoOutAsNull() {
        assertEquals("{\"user\":{\"first_name\":\"Ann\",\"email\":\"ann@example.org\",\"password\":\"pw\",\"password_confirmation\":\"pw\"}}",
                new UserRegistration("Ann", "ann@example.org", "pw").toString());
        assertEquals("{\"user\":{\"email\":\"ann@example.org\",\"password\":\"pw\"},\"otp\":\"123\"}",
                new UserLogin("ann@example.org", "pw", null, "123").toString());

        FlashcardState state = new FlashcardState();
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create().toJson(state);
        assertTrue(json.contains("\"last_reset_at\":null"));
        state.setLastResetAt(5);
        json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create().toJson(state);
        assertTrue(json.contains("\"last_reset_at\":5"));
    }
}
