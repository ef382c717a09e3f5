package selsatec.bible.free.english.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AppUtils;
import settings.PermissionSliderFragment;

/**
 * The first-run intro: seven permission slides in a pager. The last page's button stores the
 * intro as done and opens the home screen.
 */
public class IntroActivity extends AppCompatActivity {
    private static final int PAGES = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        final ViewPager pager = findViewById(R.id.intro_pager);
        final Button next = findViewById(R.id.intro_next);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionSliderFragment.newInstance(position, PAGES);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                next.setText(position == PAGES - 1 ? R.string.intro_done : R.string.intro_next);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() < PAGES - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    return;
                }
                AppUtils.INSTANCE.getPreferences(IntroActivity.this).edit().putBoolean("introDone", true).apply();
                startActivity(new Intent(IntroActivity.this, HomeActivity.class).putExtra("Ref", "IntroActivity"));
                finish();
            }
        });
    }
}
