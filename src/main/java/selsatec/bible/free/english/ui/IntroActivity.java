/*
 * Runs the first-run permission intro as a pager of slide fragments, dropping slide 5 when the
 * MIUI permission editor activity cannot be resolved on the device. The slide list maps each page
 * position to a slide number, and its size is the page count given to both the adapter and every
 * fragment. A single button advances one page at a time, shows a done label on the last page, and
 * on that page records the intro as finished and moves to the home screen.
 */
package selsatec.bible.free.english.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AppUtils;
import settings.PermissionSliderFragment;

/**
 * The first-run intro: the seven permission slides in a pager, less the background-start slide
 * where MIUI's permission editor does not resolve. The last page's button stores the intro as
 * done and opens the home screen.
 */
public class IntroActivity extends AppCompatActivity {
    private static final int SLIDES = 7;
    private static final int BACKGROUND_START_SLIDE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        final ViewPager pager = findViewById(R.id.intro_pager);
        final Button next = findViewById(R.id.intro_next);
        final List<Integer> slides = new ArrayList<>();
        for (int slide = 0; slide < SLIDES; slide++) slides.add(slide);
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        if (getPackageManager().resolveActivity(miui, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            // Integer.valueOf makes this remove the value 5 rather than index 5; with that slide
            // dropped, 6 pages remain and position 5 shows slide 6.
            slides.remove(Integer.valueOf(BACKGROUND_START_SLIDE));
        }
        final int pages = slides.size();
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionSliderFragment.newInstance(slides.get(position), pages);
            }

            @Override
            public int getCount() {
                return pages;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                next.setText(position == pages - 1 ? R.string.intro_done : R.string.intro_next);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() < pages - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    return;
                }
                // Saving introDone is what keeps the launcher from opening the intro again;
                // finishing afterwards leaves no intro behind the home screen.
                AppUtils.INSTANCE.getPreferences(IntroActivity.this).edit().putBoolean("introDone", true).apply();
                startActivity(new Intent(IntroActivity.this, HomeActivity.class).putExtra("Ref", "IntroActivity"));
                finish();
            }
        });
    }
}
