/*
 * Checks that DatabaseProviderUriMatcher maps URIs built from the contract to their
 * DatabaseUriEnum values, that the contract's getters read path segments back out, and that a path
 * it does not know raises UnsupportedOperationException. Robolectric runs the test so that
 * android.net.Uri works off a device.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The provider's URI matcher with the contract's URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderUriMatcherTest {

    @Test
    public void contractUrisMatchTheirKindAndUnknownOnesAreRefused() {
        DatabaseProviderUriMatcher matcher = new DatabaseProviderUriMatcher();

        // The appended path puts two id segments after the states URI. getFlashcardId and
        // getCategoryId return them as strings, here 4 and 5.
        Uri state = Uri.withAppendedPath(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard/4/category/5");
        assertEquals(DatabaseUriEnum.FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID, matcher.matchUri(state));
        assertEquals("4", DatabaseContract.FlashcardStates.getFlashcardId(state));
        assertEquals("5", DatabaseContract.FlashcardStates.getCategoryId(state));
        // Query parameters (here the user override) do not change the match.
        assertEquals(DatabaseUriEnum.CATEGORY_STATES, matcher.matchUri(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, "8")));
        // A name stays one segment, whatever it holds.
        Uri mathml = DatabaseContract.MathmlImages.buildMathmlImageUri("x/2 y");
        assertEquals(DatabaseUriEnum.MATHML_IMAGES_NAME, matcher.matchUri(mathml));
        // getMathmlImageName returns the name exactly as it was built, with the slash and the
        // space kept.
        assertEquals("x/2 y", DatabaseContract.MathmlImages.getMathmlImageName(mathml));

        Uri unknown = Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, "nothing");
        // The message includes the full URI, so any change to the message format breaks the next
        // assertion.
        UnsupportedOperationException refused = assertThrows(UnsupportedOperationException.class, () -> matcher.matchUri(unknown));
        assertEquals("Unknown uri " + unknown, refused.getMessage());
    }
}
