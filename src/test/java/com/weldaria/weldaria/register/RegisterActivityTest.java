package com.weldaria.weldaria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.weldaria.weldaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void launcherShowsSignInAndRejectsEmptyFields() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        Button signIn = activity.findViewById(R.id.signInBtnId);
        assertNotNull(activity.findViewById(R.id.textinputEditTextEmail));
        signIn.performClick();

        assertEquals("Input fields can't be empty", ShadowToast.getTextOfLatestToast());
    }
}
