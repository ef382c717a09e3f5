/*
 * Builds a plain screen in code with an offer text and a buy button. A click asks the store to buy
 * the product named in resources; on success it saves the purchase flags and shows the done text,
 * otherwise the unpaid text. When the store already reports the product as bought, the click runs
 * once at start.
 */
package selsatec.bible.free.english.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.Store;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.R;

/**
 * The offer to remove the ads. A purchase the store confirms stores isPurchased and removeAds.
 */
public class RemoveAdsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String product = getString(R.string.wnothinCbesn);
        final TextView offer = new TextView(this);
        final Button buy = new Button(this);
        offer.setText(R.string.remove_ads_offer);
        buy.setText(R.string.remove_ads_buy);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding, turned into pixels for this screen's density.
        int pad = appUtils.dpToPx(this, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(offer);
        layout.addView(buy);
        setContentView(layout);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Store.purchase(product)) {
                    // isPurchased is the flag initAppState and shouldSkipInterstitial read to turn
                    // the ads off.
                    prefs.edit().putBoolean("isPurchased", true).putInt("removeAds", 1).apply();
                    offer.setText(R.string.remove_ads_done);
                } else {
                    offer.setText(R.string.remove_ads_unpaid);
                }
            }
        });
        if (Store.isPurchased(product)) buy.performClick();
    }
}
