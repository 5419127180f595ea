package com.torleren.metapp.roar;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torleren.metapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void opensWithItsLayoutAndBackFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("mClassId", "1001").putExtra("pwd", "123456").putExtra("nickname", "小明")
                .putExtra("layout", "3").putExtra("state", "1").putExtra("title", "数学");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();

        assertTrue(activity.findViewById(R.id.roarTitle) instanceof TextView);
        assertTrue(activity.findViewById(R.id.tabhost) instanceof TabHost);
        assertTrue(activity.findViewById(R.id.fullScreenLive) instanceof ImageView);
        ImageView back = activity.findViewById(R.id.back);
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
