package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zs.yytMobile.view.TypeFaceTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Proves the tool chain: aapt's resources reach Robolectric, and a first-commit view runs on them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToolchainTest {
    @Test
    public void viewShowsAGeneratedString() {
        Context context = RuntimeEnvironment.getApplication();
        TypeFaceTextView view = new TypeFaceTextView(context);
        view.setText(context.getString(R.string.app_name));
        assertEquals("yytMobile", view.getText().toString());
    }
}
