package com.qualadex.android.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The timer of a timed question, set up again for the next question after the time ran out.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTimerTest {

    @Test
    public void aTimerSetUpAgainAfterItsTimeRanOutNoLongerShowsTheTimeOut() {
        QuestionTimer timer = new QuestionTimer(RuntimeEnvironment.getApplication(), null);
        timer.setupTimer(0, 60000, null);
        timer.startTimer();
        int shown = timer.getChildCount();

        timer.setupTimer(60000, 60000, null);
        assertEquals(shown - 1, timer.getChildCount());
    }
}
